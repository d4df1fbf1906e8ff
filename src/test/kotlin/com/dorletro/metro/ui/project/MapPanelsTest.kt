/*
 * Tests the map editing panels and the export panel contents by clicking their labelled nodes
 * through a Compose test rule and then reading the project held by ProjectState. The state()
 * helper builds an AppState on a temporary folder and a ProjectState over a modified fixture
 * project. That ProjectState is shared with the app's announcer. Each test composes its panels
 * inside MapTestHost, performs clicks or text edits, and checks ps.p, files written by a test
 * Saver, or the undo stack.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.dorletro.metro.data.Fx
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.LineNode
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.theme.B3
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import javax.imageio.ImageIO

class MapPanelsTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Gives each test a fresh app and project, so edits in one test never reach another.
     */
    private fun state(): Pair<AppState, ProjectState> {
        val app = AppState(Fx.start(tmp.root), CoroutineScope(Dispatchers.Default))
        val p0 = Fx.project()
        // Every line's nodes get minutes equal to their position plus one, so the first node has
        // 1, the second 2, and so on. A station-less LineNode at (1000, 40) is then appended, and
        // the waypoint test later turns it into a station.
        val p = p0.copy(lines = p0.lines.map { it.copy(nodes = it.nodes.mapIndexed { i, n -> n.copy(minutes = i + 1) } + LineNode(x = 1000f, y = 40f)) })
        return app to ProjectState(p, CoroutineScope(Dispatchers.Default), app.announcer)
    }

    /** In the side panel the 站号 steppers show their values at three columns, and ＋ raises the start number. */
    @Test fun numberingSteppersShowTheirValues() {
        val (app, ps) = state()
        // The selection is fixed to line L1 and the callbacks do nothing, so only the line's side
        // panel is shown.
        compose.setContent { MapTestHost(app) { MapPanels(ps, Sel.Ln("L1"), "", {}, {}, {}, side = true) } }
        compose.onNodeWithText("站号").performClick()
        // Reads the measured pixel width of the node showing 2 and compares it with 24 dp
        // converted through the rule's density, so the check does not depend on the screen
        // density.
        val digits = compose.onNodeWithText("2").fetchSemanticsNode().size.width
        assertTrue("value slot is $digits px wide", digits >= with(compose.density) { 24.dp.toPx() })
        // Several ＋ buttons exist, one per stepper, and index 0 picks the first; the assertion
        // expects numberStart to become 2.
        compose.onAllNodesWithText("＋")[0].performClick()
        assertEquals(2, ps.p.lines[0].numberStart)
    }

    /** Line panel reverses the line with its segment times, the waypoint panel turns a waypoint into a selected station whose X takes a fraction, the style panel toggles grid snap. */
    @Test fun panelsEditLineWaypointAndStyle() {
        val (app, ps) = state()
        // Both values are snapshot state, so setting them from the test recomposes MapPanels. The
        // callbacks write back into them, which lets the panel change the selection itself, as
        // 变成站点 does.
        var sel by mutableStateOf<Sel?>(Sel.Ln("L1")); var panel by mutableStateOf("")
        compose.setContent {
            MapTestHost(app) { MapPanels(ps, sel, panel, { sel = it }, { panel = it }, {}, side = true) }
        }
        compose.onNodeWithText("反转方向").performClick()
        // Station order [sa, sb, sc, waypoint] comes back reversed, with the waypoint now first.
        assertEquals(listOf(null, "sc", "sb", "sa"), ps.p.lines[0].nodes.map { it.station })
        assertEquals(listOf(3, 2, 1, 2), ps.p.lines[0].nodes.map { it.minutes })
        // After reversal, node 0 is the appended waypoint. waitForIdle lets the waypoint panel
        // compose before its button is looked up.
        sel = Sel.Nd("L1", 0); compose.waitForIdle()
        compose.onNodeWithText("变成站点").performClick()
        val sid = ps.p.lines[0].nodes[0].station!!
        assertEquals(Sel.St(sid), sel)
        // The new station takes the waypoint's coordinates unchanged.
        assertEquals(1000f to 40f, ps.p.station(sid)!!.let { it.x to it.y })
        compose.onNodeWithText("位置").performClick()
        // Picks the editable field whose text is 1000, the station's X, and replaces it with a
        // fractional value.
        compose.onNode(hasSetTextAction() and hasText("1000")).performTextReplacement("12.5")
        // The field must still show 12.5 afterwards and not be rewritten by a reformatted value.
        compose.onNode(hasSetTextAction() and hasText("12.5")).assertExists()
        assertEquals(12.5f, ps.p.station(sid)!!.x)
        // Clearing the selection and setting the panel to style switches MapPanels to the style
        // panel.
        sel = null; panel = "style"; compose.waitForIdle()
        compose.onNodeWithText("网格").performClick()
        compose.onNodeWithText("吸附到网格").performClick()
        assertFalse(ps.p.style.snapGrid)
    }

    /** The export panel's PNG, SVG, PDF and CSV buttons write files that read back; a CSV row without a name is skipped on import. */
    @Test fun exportButtonsWriteFilesAndCsvImportSkipsBadRow() {
        val (app, ps) = state()
        val out = tmp.newFolder("out")
        // The first lambda writes the bytes from the generator to out/name and blocks until done.
        // The !! fails the test if a generator yields null. The second lambda ignores its calls.
        val saver = Saver({ name, _, gen -> runBlocking { File(out, name).writeBytes(gen()!!) } }, { _, _, _ -> })
        compose.setContent {
            MapTestHost(app) {
                Column {
                    ExportPngContent(saver, "map", ps, mutableFloatStateOf(1f), mutableStateOf(false))
                    with(ExportVectorContent(B3.c, saver, "map", ps)) { invoke() }
                    with(ExportCsvContent(B3.c, saver, "map", ps) {}) { Content() }
                }
            }
        }
        // All four buttons are clicked in order, and waitForIdle lets the saves finish before the
        // files are read.
        listOf("导出 PNG", "SVG", "PDF", "导出 CSV").forEach { compose.onNodeWithText(it).performClick() }
        compose.waitForIdle()
        assertTrue(ImageIO.read(File(out, "map.png")).width > 800)
        assertTrue(File(out, "map.svg").readText().contains("西浜"))
        assertEquals("%PDF", File(out, "map.pdf").readText().take(4))
        // The CSV export is named from the base name plus a suffix, here map-站点.csv, and it holds
        // the English station names.
        assertTrue(File(out, "map-站点.csv").readText().contains("Nishihama"))

        // The import runs inside one edit, so it forms a single undo step. The second row has an
        // empty name and is skipped, so only 北門 is added after the three fixture stations.
        ps.edit { Repo.importCsv(it, "name,en,x,y\n北門,Kitamon,0,400\n,Nobody,5,5\n".toByteArray()) }
        assertEquals(listOf("西浜", "中央, \"本\"", "東港", "北門"), ps.p.stations.map { it.name.main })
        // A single undo removes the whole import, bringing the count back to the fixture's three
        // stations.
        ps.undo()
        assertEquals(3, ps.p.stations.size)
    }
}
