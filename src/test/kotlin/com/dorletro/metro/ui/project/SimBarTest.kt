/*
 * Tests SimBar and the timed simulation in ProjectState. The first test clicks the bar's controls
 * and checks ps.sim() and ps.p.sim after each one. The second test calls ProjectState directly,
 * without any UI. It collects the announcer's speaking flow to show that a manual step stays
 * silent while an elapsed auto-advance phase triggers speech.
 */
package com.dorletro.metro.ui.project

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorletro.metro.audio.Announcer
import com.dorletro.metro.data.Fx
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.LineNode
import com.dorletro.metro.model.Names
import com.dorletro.metro.model.Sim
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class SimBarTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** Step, jump to a stop, phase, then the line panel: another line, direction, auto-advance and a dwell time. */
    @Test fun barDrivesTheSimulation() {
        val ctx = Fx.start(tmp.root)
        val p0 = Fx.project()
        // A second line L2 with two nodes gives the line picker another choice to switch to.
        val p = p0.copy(lines = p0.lines + Line(id = "L2", name = Names("港線"), nodes = listOf(LineNode("sc"), LineNode("sa"))))
        val ps = ProjectState(p, CoroutineScope(Dispatchers.Default), Announcer(ctx))
        compose.setContent { SimBar(ps) }
        // Snapshot taken before ▶, so the expected state is Sim.step applied once to this exact
        // starting state.
        val s0 = ps.sim()
        compose.onNodeWithText("▶").performClick()
        assertEquals(Sim.step(ps.p, s0, 1), ps.sim())
        compose.onNodeWithText("東港").performClick()
        // 東港 is station sc, third on L1, hence index 2.
        assertEquals(2, ps.sim().index)
        compose.onNodeWithText("停站").performClick()
        assertEquals(2, ps.sim().phase)
        compose.onNodeWithText("线路").performClick()
        compose.onNodeWithText("往 西浜").performClick()
        // Choosing the other direction sets reverse, moves to index 1 and resets the phase to 0.
        assertTrue(ps.sim().reverse); assertEquals(1, ps.sim().index); assertEquals(0, ps.sim().phase)
        compose.onNodeWithText("港線").performClick()
        assertEquals("L2", ps.sim().line)
        compose.onNodeWithText("自动前进").performClick()
        // Auto-advance is stored in the project's sim settings, not in the running sim state.
        assertTrue(ps.p.sim.auto)
    }

    /** With auto-advance and auto-announce on, the timed phase change calls the announcer; ▶ stays silent. */
    @Test fun autoAdvanceAnnouncesAndStepStaysSilent() {
        val ann = Announcer(Fx.start(tmp.root))
        val p = Fx.project().let { it.copy(sim = it.sim.copy(auto = true)) }
        val ps = ProjectState(p, CoroutineScope(Dispatchers.Default), ann).apply { autoAnnounce = true }
        val heard = CopyOnWriteArrayList<Boolean>()
        // The Unconfined collector records each speaking value as it is emitted. The list is
        // copy-on-write because the collector can add to it from another thread while the test
        // reads it.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { ann.speaking.collect { heard += it } }
        ps.step(1)
        // Only the initial false is seen, so step(1) did not speak.
        assertEquals(listOf(false), heard.toList())
        // Moves the phase start back 60 s in nanoseconds (60,000,000,000 ns), so the next tick
        // finds the phase time used up and advances.
        ps.phaseStart -= 60_000_000_000L
        ps.tick()
        // Polls at most 100 times 20 ms, about 2 s, for the announcer to report speaking.
        repeat(100) { if (true !in heard) Thread.sleep(20) }
        watch.cancel()
        assertEquals(2, ps.sim().phase)
        assertTrue(true in heard)
    }
}
