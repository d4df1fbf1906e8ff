/*
 * Runs a whole video export from VideoExportSheet. The test picks options by clicking their
 * labels, waits for the sheet to report an outcome, then opens the produced MP4 with
 * FFmpegFrameGrabber. It checks that the file's frame size matches what VideoExport.outSize gives
 * for the same options.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dorletro.metro.data.Fx
import com.dorletro.metro.export.VideoExport
import com.dorletro.metro.model.LedMsg
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.components.LocalOverlayHost
import com.dorletro.metro.ui.components.OverlayHost
import com.dorletro.metro.ui.components.OverlayLayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.bytedeco.javacv.FFmpegFrameGrabber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class VideoExportSheetTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** Started from the sheet (current frame, 720p, 24 fps, no audio), the export finishes and its MP4 plays back. */
    @Test fun videoExportFinishesAndPlaysBack() {
        val app = AppState(Fx.start(tmp.root), CoroutineScope(Dispatchers.Default))
        val p0 = Fx.project()
        // A single LED message made of the {next} variable, so the exported frames contain text
        // filled from the project.
        val ps = ProjectState(p0.copy(led = p0.led.copy(messages = listOf(LedMsg(text = "{next}")))), CoroutineScope(Dispatchers.Default), app.announcer)
        compose.setContent {
            CompositionLocalProvider(LocalApp provides app, LocalOverlayHost provides remember { OverlayHost() }) {
                Box(Modifier.fillMaxSize()) { VideoExportSheet(ps, 1, true) {}; OverlayLayer() }
            }
        }
        // Each label is scrolled into view before clicking because the sheet's options may sit
        // outside the visible area. Clicking the audio row turns the voice and chime track off,
        // matching audio = false below.
        listOf("当前画面", "720p", "24 帧", "带报站语音和提示音", "开始导出").forEach { compose.onNodeWithText(it).performScrollTo().performClick() }
        // Waits up to 120 s for either outcome text. A failure ends the wait early, and the next
        // line then fails on the missing 导出完成.
        compose.waitUntil(120_000) { listOf("导出完成", "导出失败").any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
        compose.onNodeWithText("导出完成").assertExists()
        // Rebuilds the chosen options (LED, range 0, 24 fps, 720 high, no audio) to get the
        // expected width and height.
        val (w, h) = VideoExport.outSize(ps.p, VideoExport.Opts(VideoExport.LED, range = 0, fps = 24, height = 720, audio = false))
        // single() fails unless exactly one MP4 is in the share cache folder.
        val f = File(app.ctx.cacheDir, "share").listFiles()!!.single { it.extension == "mp4" }
        // Opening the file, matching its size and decoding one frame shows the MP4 plays back.
        // stop and release free the native decoder.
        FFmpegFrameGrabber(f).apply {
            start()
            assertEquals(w, imageWidth); assertEquals(h, imageHeight)
            assertNotNull(grabImage())
            stop(); release()
        }
    }
}
