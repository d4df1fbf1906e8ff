/*
 * Exercises settings export and import between projects, the messages given for files of the wrong
 * sort, and a full backup restored into an empty data folder. The shared src project changes every
 * settings section away from the fixture, so each import can be checked with a plain equality
 * against src. The import helper exports one kind from src and imports it into a target with an
 * expected kind, while a bundle passes null to accept any kind. The backup test saves to one
 * folder, restores into a second folder, and then starts that second folder again to show the
 * restored data stays.
 */
package com.dorletro.metro.data

import com.dorletro.metro.font.Fonts
import com.dorletro.metro.model.AnnSeg
import com.dorletro.metro.model.AnnounceConfig
import com.dorletro.metro.model.ElKind
import com.dorletro.metro.model.Element
import com.dorletro.metro.model.LcdConfig
import com.dorletro.metro.model.LedConfig
import com.dorletro.metro.model.LedMsg
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.model.Names
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.render.Library
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class ConfigIOTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * The sign refers to station sb and line L1 of the fixture, so it still resolves when it is
     * imported into another copy of the fixture project.
     */
    private val sign = SignDesign(id = "sg1", name = "board", w = 600f, h = 200f, station = "sb", line = "L1",
        elements = listOf(Element(kind = ElKind.TEXT, text = "ホーム", w = 600f, h = 200f)))
    /**
     * Every section differs from the fixture's defaults, so an import that silently changed
     * nothing would fail the equality checks below.
     */
    private val src = Fx.project().copy(
        city = Names("LK 市", en = "LK City"),
        style = MapStyle(background = 0xFF101820, title = "路線図", grid = 20f),
        strip = Fx.project().strip.copy(width = 1200f, reverse = true),
        lcd = LcdConfig(preset = "metro", headerRatio = 0.3f),
        led = LedConfig(rows = 24, cols = 96, messages = listOf(LedMsg(id = "m1", text = "<r>次は</> {next}"))),
        announce = AnnounceConfig(chime = 3, depart = listOf(AnnSeg(id = "a1", text = "{cur}"))),
        signs = listOf(sign), icons = listOf(Fx.icon))

    /**
     * Exports kind from src, using the sign id to choose which sign for the sign kind. It imports
     * the bytes into into and returns the resulting project. expect defaults to the exported kind,
     * and null means any kind is accepted.
     */
    private fun import(kind: String, into: Project, expect: String? = kind): Project {
        val bytes = ConfigIO.export(kind, src, sign.id)
        // The file name is checked on every call, so the extension rule is covered for each kind.
        assertTrue(ConfigIO.fileName(kind, src).endsWith(".lkcfg"))
        return ConfigIO.import(bytes, into, expect).project
    }

    @Test fun eachSettingsKindMovesToAnotherProject() {
        Fx.start(tmp.root)
        val other = Fx.project().copy(id = "other", name = "B")
        assertEquals(src.style, import("map_style", other).style)
        assertEquals(src.strip, import("strip", other).strip)
        assertEquals(src.lcd, import("lcd", other).lcd)
        assertEquals(src.led, import("led", other).led)
        assertEquals(src.announce, import("announce", other).announce)
        val s = import("sign", other).signs.single()
        // The imported sign receives a new id but otherwise equals the exported sign.
        assertNotEquals(sign.id, s.id)
        assertEquals(sign.copy(id = s.id), s)

        // A bundle brings every settings section plus city and icons, but leaves the target's
        // stations as they were.
        val all = import("bundle", other, null)
        assertEquals(listOf(src.style, src.strip, src.lcd, src.led, src.announce, src.city, src.icons),
            listOf(all.style, all.strip, all.lcd, all.led, all.announce, all.city, all.icons))
        assertEquals(listOf("board"), all.signs.map { it.name })
        assertEquals(other.stations, all.stations)
    }

    @Test fun foreignFilesGiveTheProgramsMessages() {
        Fx.start(tmp.root)
        // Returns the IllegalArgumentException message. fail() throws AssertionError, which this
        // catch does not take, so an import that succeeds fails the test.
        fun msg(bytes: ByteArray, expect: String?) =
            try { ConfigIO.import(bytes, src, expect); fail(); "" } catch (e: IllegalArgumentException) { e.message }
        assertEquals("不是有效的设置文件", msg("{oops".toByteArray(), null))
        // A whole-project file is recognised and refused with a message that points to the
        // home-page import.
        assertEquals("这是项目文件，请在首页用「导入」打开", msg(Repo.exportProject(src), null))
        // A led export offered where lcd is expected is refused with a message naming the led
        // page.
        assertEquals("这是「走马灯」的设置，请到「走马灯」页面导入", msg(ConfigIO.export("led", src), "lcd"))
        // restore refuses bytes that are not a backup archive with its own message.
        assertEquals("不是 LK Metro 备份文件", try { ConfigIO.restore(Fx.start(tmp.root), "x".toByteArray()); "" }
            catch (e: IllegalArgumentException) { e.message })
    }

    @Test fun backupRestoresIntoEmptyDataFolder() {
        val ctx = Fx.start(tmp.newFolder("a"))
        Repo.save(src)
        Repo.saveIcons(ctx, listOf(Fx.icon))
        // The font comes from a test resource, and importFont both stores the file and registers
        // it.
        val font = Fonts.importFont("VT", javaClass.getResourceAsStream("/font/vt323.ttf")!!.readBytes(), "ttf")
        // Preferences are moved away from their defaults so the restore has something observable
        // to bring back.
        Repo.theme = 1; Repo.defaultGrid = 30f; Repo.splash = false
        val zip = ConfigIO.backup(ctx)
        assertTrue(ConfigIO.backupName().endsWith(".lkbackup"))

        val dir = tmp.newFolder("b")
        val ctx2 = Fx.start(dir)
        val r = ConfigIO.restore(ctx2, zip)
        // One project, one icon and one font were saved, so restore reports one of each.
        assertEquals(listOf(1, 1, 1), listOf(r.projects, r.icons, r.fonts))
        assertEquals(src.signs, Repo.load(src.id)!!.signs)
        assertEquals(listOf(Fx.icon), Library.icons)
        assertTrue(File(dir, "files/fonts/${font.file}").isFile)
        assertTrue(Fonts.all().any { it.key == "u:${font.id}" })
        assertEquals(1, Repo.theme); assertEquals(30f, Repo.defaultGrid, 0f); assertEquals(false, Repo.splash)
        // and they stay after a restart
        Fx.start(dir)
        // Only the restored project is listed after the restart.
        assertEquals(listOf(src.id), Repo.list().map { it.id })
        assertEquals(1, Repo.theme)
    }
}
