/*
 * Gives tests a data folder and a small project. start creates a Context on a folder and
 * initialises Fonts and then Repo against it. Tests call start again on the same folder to stand
 * for a restart, or on a new folder to stand for another machine. project builds a new instance on
 * every call, so callers can copy and change it freely.
 */
package com.dorletro.metro.data

import android.content.Context
import com.dorletro.metro.font.Fonts
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.model.ElKind
import com.dorletro.metro.model.Element
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.LineNode
import com.dorletro.metro.model.Names
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.SimSettings
import com.dorletro.metro.model.Station
import com.dorletro.metro.model.StripConfig
import java.io.File

/** A data folder started the way the app starts, and a small three-station, one-line project. */
internal object Fx {
    /**
     * The line colour as an ARGB Long; tests look for it in rendered pixels and in project
     * listings.
     */
    const val RED = 0xFFE85298L

    /**
     * Fonts is initialised before Repo, and both are initialised on the same Context.
     */
    fun start(dir: File): Context = Context(dir).also { Fonts.init(it); Repo.init(it) }

    val icon = CustomIcon(id = "ic1", name = "ring", elements = listOf(
        Element(kind = ElKind.ELLIPSE, x = 4f, y = 4f, w = 40f, h = 40f, fill = "@line")))

    fun project(): Project {
        // Station sa uses the custom icon through "c:" plus its id, which is why an exported
        // project must carry the icon with it.
        val a = Station(id = "sa", x = 0f, y = 0f, name = Names("西浜", "にしはま", "Nishihama"), icon = "c:ic1")
        // Station sb's name contains a comma and double quotes, which exercises CSV quoting and
        // SVG text escaping in the tests that read it back.
        val b = Station(id = "sb", x = 400f, y = 0f, name = Names("中央, \"本\"", "ちゅうおう", "Chuo"), doorSide = 1)
        val c = Station(id = "sc", x = 800f, y = 0f, name = Names("東港", en = "Higashi"))
        val line = Line(id = "L1", name = Names("桜線", en = "Sakura Line"), code = "S", color = RED,
            nodes = listOf(LineNode("sa"), LineNode("sb"), LineNode("sc")))
        return Project(name = "テスト", stations = listOf(a, b, c), lines = listOf(line),
            strip = StripConfig(line = "L1", current = "sb"), sim = SimSettings(line = "L1"))
    }
}
