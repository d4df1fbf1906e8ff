package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.dorletro.metro.data.Fx
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.Project
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.components.LocalOverlayHost
import com.dorletro.metro.ui.components.LocalPicker
import com.dorletro.metro.ui.components.OverlayHost
import com.dorletro.metro.ui.components.OverlayLayer
import com.dorletro.metro.ui.components.PickerCtl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The locals AppRoot provides, with the overlay layer drawn over the content (sheets show there). */
@Composable internal fun MapTestHost(app: AppState, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalApp provides app, LocalOverlayHost provides OverlayHost(), LocalPicker provides PickerCtl()) {
        Box { content(); OverlayLayer() }
    }
}

class MapEditorTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** Shows MapEditor on a saved project and returns its state and a world-to-canvas mapping. */
    private fun open(p: Project): Pair<ProjectState, (Float, Float) -> Offset> {
        val app = AppState(Fx.start(tmp.root), CoroutineScope(Dispatchers.Default))
        Repo.save(p)
        val ps = ProjectState(p, CoroutineScope(Dispatchers.Default), app.announcer)
        compose.setContent { MapTestHost(app) { MapEditor(ps) {} } }
        compose.waitForIdle()
        // The editor fits its camera once on the first size; the same fit gives the same mapping.
        val sz = compose.onNodeWithTag("map").fetchSemanticsNode().size
        val cam = Cam().also { fit(compose.density, it, mutableStateOf(p), mutableStateOf(Size(sz.width.toFloat(), sz.height.toFloat()))) }
        return ps to { x, y -> Offset(x * cam.s + cam.x, y * cam.s + cam.y) }
    }

    /** Three clicks draw a line of three new stations, a click on the first closes the loop; it is autosaved and undo removes it. */
    @Test fun drawLineCloseLoopSaveAndUndo() {
        val p = Project(name = "空", style = Project().style.copy(snapGrid = false, snapAngle = 0))
        val (ps, _) = open(p)
        compose.onNodeWithText("连线").performClick()
        val pts = listOf(Offset(150f, 250f), Offset(350f, 250f), Offset(550f, 250f), Offset(150f, 250f))
        pts.forEach { o -> compose.onNodeWithTag("map").performTouchInput { click(o) }; compose.waitForIdle() }
        compose.waitUntil(5000) { Repo.load(p.id)?.lines?.singleOrNull()?.loop == true }
        val saved = Repo.load(p.id)!!
        assertEquals(3, saved.stations.size)
        assertEquals(saved.stations.map { it.id }, saved.lines[0].nodes.map { it.station })
        repeat(10) { if (ps.canUndo) { compose.onNodeWithContentDescription("撤销").performClick(); compose.waitForIdle() } }
        assertEquals(0 to 0, ps.p.lines.size to ps.p.stations.size)
    }

    /** Dragging a station with the select tool snaps it to the grid in one undo step; the erase tool removes it from its line. */
    @Test fun moveStationWithSnapThenErase() {
        val (ps, scr) = open(Fx.project())
        val from = scr(400f, 0f); val to = scr(457f, 13f)
        compose.onNodeWithTag("map").performTouchInput { down(from); moveTo((from + to) / 2f); moveTo(to); up() }
        compose.waitForIdle()
        val sb = ps.p.station("sb")!!
        assertEquals(440f to 0f, sb.x to sb.y)
        ps.undo()
        assertEquals(400f, ps.p.station("sb")!!.x)
        compose.onNodeWithText("完成").performClick()
        compose.onNodeWithText("删除").performClick()
        compose.onNodeWithTag("map").performTouchInput { click(scr(400f, 0f)) }
        compose.waitForIdle()
        assertEquals(null, ps.p.station("sb"))
        assertEquals(listOf("sa", "sc"), ps.p.lines[0].nodes.map { it.station })
    }

    /** An area can be finished only from its third point; it is then added, closed, and selected. */
    @Test fun areaFinishesFromThreePoints() {
        val (ps, scr) = open(Fx.project())
        compose.onNodeWithText("区域").performClick()
        listOf(scr(0f, 200f), scr(400f, 200f), scr(400f, 400f)).forEachIndexed { i, o ->
            // A greyed button takes its click: nothing reaches the map beneath it.
            if (i == 2) compose.onNodeWithText("完成区域").assertIsNotEnabled().performClick().assertIsNotEnabled()
            compose.onNodeWithTag("map").performTouchInput { click(o) }; compose.waitForIdle()
        }
        compose.onNodeWithText("完成区域").performClick()
        assertEquals(3, ps.p.areas.single().points.size)
    }
}
