/*
 * Checks the LCD editor: colour edits made through lcdScreenUpd show up in exported PNG frames and
 * group into undo steps, and the content tab's scene chips and toggles write the LCD config.
 * Frames are decoded with ImageIO and judged by counting pixels of one exact colour.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorletro.metro.audio.Announcer
import com.dorletro.metro.data.Fx
import com.dorletro.metro.render.LcdRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import javax.imageio.ImageIO

class LcdScreenTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Decodes the PNG and counts pixels whose ARGB value equals argb exactly; Long.toInt gives the
     * same bits getRGB returns.
     */
    private fun count(png: ByteArray, argb: Long): Int {
        val img = ImageIO.read(png.inputStream())
        return (0 until img.height).sumOf { y -> (0 until img.width).count { x -> img.getRGB(x, y) == argb.toInt() } }
    }

    /** A look colour edited through lcdScreenUpd shows in the exported frame; one undo step per key run. */
    @Test fun lookColourChangesThePreview() = runBlocking {
        val ctx = Fx.start(tmp.root)
        val ps = ProjectState(Fx.project(), CoroutineScope(Dispatchers.Default), Announcer(ctx))
        val red = 0xFFFF0000L
        // The count before the edit is the baseline, since the sample frame may already contain
        // red pixels.
        val before = count(lcdPngBytes(ps.p, ps.sim(), 1f), red)
        // Both edits use the key "bb", so they form one run, and the single undo returns bodyBg to
        // the fixture's value instead of the green.
        lcdScreenUpd(ps, "bb") { it.copy(bodyBg = 0xFF00FF00L) }
        lcdScreenUpd(ps, "bb") { it.copy(bodyBg = red) }
        val after = count(lcdPngBytes(ps.p, ps.sim(), 1f), red)
        // More than 1000 new red pixels shows the body background changed in the exported frame.
        assertTrue("red pixels $before -> $after", after > before + 1000)
        ps.undo()
        assertEquals(Fx.project().lcd.bodyBg, ps.p.lcd.bodyBg)
    }

    /** The content tab's per-phase scene chips and show toggles edit the LCD config. */
    @Test fun contentTabEditsScenes() {
        val ctx = Fx.start(tmp.root)
        val ps = ProjectState(Fx.project(), CoroutineScope(Dispatchers.Default), Announcer(ctx))
        // The tab body for index 3 is rendered inside a Column, with no app locals provided.
        compose.setContent { Column { with(LcdTabContent(ps, ps.p.lcd)) { invoke(3) } } }
        // Clicking the first label of scene 3 adds it to the depart scenes, giving [0, 1, 2, 3].
        compose.onAllNodesWithText(LcdRenderer.sceneLabels[3])[0].performClick()
        assertEquals(listOf(0, 1, 2, 3), ps.p.lcd.scenesDepart)
        // The third label for scene 0 belongs to the stop row; clicking it toggles scene 0 off
        // there, leaving [1].
        compose.onAllNodesWithText(LcdRenderer.sceneLabels[0])[2].performClick()
        assertEquals(listOf(1), ps.p.lcd.scenesStop)
        compose.onNodeWithText("时钟").performClick()
        assertFalse(ps.p.lcd.showClock)
    }
}
