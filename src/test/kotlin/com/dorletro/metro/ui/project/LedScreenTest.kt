/*
 * Drives LedScreenTabBody with the tab index and the open and cur selection held as state outside
 * the composition, so the test can switch tabs and read which message is open. It adds a message
 * and checks that it is in LedRenderer's timeline, switches the dot style, and compares the
 * exported PNG's width with a rendered frame.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorletro.metro.data.Fx
import com.dorletro.metro.render.LedRenderer
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.theme.B3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import javax.imageio.ImageIO

class LedScreenTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** "＋ 添加" puts a message into the timeline, the dot tab switches to square dots, and the frame exports as PNG. */
    @Test fun newMessageAppearsInTimeline() {
        val ctx = Fx.start(tmp.root)
        val app = AppState(ctx, CoroutineScope(Dispatchers.Default))
        val ps = ProjectState(Fx.project(), CoroutineScope(Dispatchers.Default), app.announcer)
        // tab, open and cur are passed into the body, so the test can switch tabs and read which
        // message was opened, while cur starts at -1.
        val tab = mutableStateOf(0)
        val open = mutableStateOf<String?>(null); val cur = mutableStateOf(-1)
        compose.setContent {
            CompositionLocalProvider(LocalApp provides app) {
                Column { LedScreenTabBody(tab.value, ps.p.led, ps, ps.p, B3.c, app, open, cur, LedUpdater(ps)) }
            }
        }
        compose.onNodeWithText("＋ 添加").performClick()
        // After the add the project holds exactly one message, and its id is written into open.
        val m = ps.p.led.messages.single()
        assertEquals(m.id, open.value)
        // The timeline built for the current simulation contains the new message.
        assertTrue(LedRenderer.timeline(ps.p, ps.p.led, ps.sim()).any { it.msg.id == m.id })
        // Setting the tab recomposes the body onto the dot settings, where "方点" sets dot to 1.
        tab.value = 1
        compose.onNodeWithText("方点").performClick()
        assertEquals(1, ps.p.led.dot)
        // The exported PNG at t = 0.5 decodes to the same width as LedRenderer.frame produces for
        // that time.
        val img = ImageIO.read(ledExportPng(ps.p, ps.sim(), 0.5f).inputStream())
        assertEquals(LedRenderer.frame(ps.p, ps.p.led, ps.sim(), 0.5f).width, img.width)
    }
}
