/*
 * Tests the announcement tools: saving an announcement as a WAV file through a Saver, and editing
 * a phase's segments in AnnounceScreen. The WAV test captures the file name and generated bytes in
 * a Saver stub instead of writing a file. The screen test keeps a ProjectState outside the
 * composition and reads ps.p after each click, so every UI action can be checked against the
 * model, including undo grouping.
 */
package com.dorletro.metro.ui.project

import androidx.activity.compose.DesktopBack
import com.dorletro.metro.data.Fx
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dorletro.metro.model.AnnSeg
import com.dorletro.metro.model.AnnounceConfig
import com.dorletro.metro.model.Sim
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Saver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class AnnounceScreenTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** The WAV save writes a RIFF/WAVE file named after the next station and phase; an empty render only toasts. */
    @Test fun announcementWavIsWritten() = runBlocking {
        val app = AppState(Fx.start(tmp.root), CoroutineScope(Dispatchers.Default))
        val p = Fx.project()
        var name = ""; var bytes: ByteArray? = null
        // The first lambda records the proposed name and runs the byte generator in a blocking
        // call; the second is ignored by this test.
        val saver = Saver({ n, _, gen -> name = n; bytes = runBlocking { gen() } }, { _, _, _ -> })
        // tk maps variable names to their values for the project's simulation; the expected file
        // name takes the "next" value from it.
        val tk = Sim.tokens(p, p.sim)
        val segs = listOf(AnnSeg(text = "{next}"))
        // One segment of "{next}" with chime 1 must give a .wav name that contains the next
        // station and "到站".
        saveAnnouncement(app.announcer, segs, tk, p.announce.copy(chime = 1), app, saver, 1)
        assertTrue(name.endsWith(".wav") && name.contains(tk["next"] ?: "?") && name.contains("到站"))
        val b = bytes!!
        // A WAV file begins with "RIFF" at bytes 0–3 and "WAVE" at bytes 8–11, with a size field
        // between them.
        assertEquals("RIFF", String(b, 0, 4)); assertEquals("WAVE", String(b, 8, 4))
        bytes = null
        // With no segments and chime 0 there is nothing to render, and the Saver's generator is
        // never run, so bytes stays null.
        saveAnnouncement(app.announcer, emptyList(), tk, p.announce.copy(chime = 0), app, saver, 0)
        assertNull(bytes)
    }

    /** A phase's segment is edited in its card (a run of typing is one undo step) and fills the phase's text, its picker previews in its language; segments are added and removed. */
    @Test fun segmentsAreEditedInTheirCards() {
        val app = AppState(Fx.start(tmp.root), CoroutineScope(Dispatchers.Default))
        val p = Fx.project().copy(announce = AnnounceConfig(depart = listOf(AnnSeg(lang = "en-US", text = "Next {next}"))))
        val ps = ProjectState(p, CoroutineScope(Dispatchers.Default), app.announcer)
        compose.setContent { MapTestHost(app) { AnnounceScreen(ps) {} } }
        compose.onNodeWithText("1 · 英文").performClick()
        // Two replacements in a row form one run of typing, so the single undo below restores the
        // original text.
        compose.onNodeWithText("Next {next}").performTextReplacement("Bound for {dest}")
        compose.onNodeWithText("Bound for {dest}").performTextReplacement("Bound for {dest}!")
        // The card's preview fills the variables, showing {dest} as "Higashi".
        assertTrue(compose.onAllNodesWithText("Bound for Higashi!").fetchSemanticsNodes().isNotEmpty())
        ps.undo()
        assertEquals("Next {next}", ps.p.announce.depart.single().text)
        // The picker previews the variables as this segment speaks them.
        compose.onNodeWithText("{ } 插入变量").performScrollTo().performClick()
        compose.onNodeWithText("Higashi").assertExists()
        // The back event is dispatched on the idle UI thread to close the variable picker before
        // the next click.
        compose.runOnIdle { DesktopBack.dispatch() }
        compose.onNodeWithText("日文").performClick()
        assertEquals("ja-JP", ps.p.announce.depart.single().lang)
        // The first "添加段落" match is used, scrolled into view, and it grows the depart list to two
        // segments.
        compose.onAllNodesWithText("添加段落")[0].performScrollTo().performClick()
        assertEquals(2, ps.p.announce.depart.size)
        compose.onNodeWithText("删除").performScrollTo().performClick()
        // After the delete only the segment that was switched to Japanese is left.
        assertEquals(listOf("ja-JP"), ps.p.announce.depart.map { it.lang })
    }
}
