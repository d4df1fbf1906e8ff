/*
 * Tests the strip line tab and the strip exports. Chip clicks in StripTabContent write the current
 * station and direction into ps.p.strip, and the PNG and SVG exports are then built from that
 * edited config.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorletro.metro.audio.Announcer
import com.dorletro.metro.data.Fx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import javax.imageio.ImageIO

class StripScreenTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** The line tab's chips set the current station and direction; PNG and SVG export follow the config. */
    @Test fun tabsEditStripAndExport() {
        val ctx = Fx.start(tmp.root)
        val ps = ProjectState(Fx.project(), CoroutineScope(Dispatchers.Default), Announcer(ctx))
        // The strip, project and first line are read once at setContent, while edits go through
        // ps.
        compose.setContent { Column { StripTabContent(0, ps.p.strip, ps, ps.p, ps.p.lines.first()) } }
        compose.onNodeWithText("東港").performClick()
        assertEquals("sc", ps.p.strip.current)
        compose.onNodeWithText("反向").performClick()
        assertTrue(ps.p.strip.reverse)
        val img = ImageIO.read(projectStripPng(ps).inputStream())
        // The PNG is rendered at twice the configured strip width.
        assertEquals((ps.p.strip.width * 2).toInt(), img.width)
        // The SVG carries the English station name.
        assertTrue(String(projectStripSvg(ps)).contains("Higashi"))
    }
}
