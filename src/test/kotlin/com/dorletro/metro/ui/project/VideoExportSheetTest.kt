package com.dorletro.metro.ui.project

import androidx.compose.runtime.mutableStateOf
import com.dorletro.metro.data.Fx
import com.dorletro.metro.export.VideoExport
import com.dorletro.metro.model.LedMsg
import com.dorletro.metro.ui.AppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.bytedeco.javacv.FFmpegFrameGrabber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class VideoExportSheetTest {
    @get:Rule val tmp = TemporaryFolder()

    /** The sheet's start button runs runVideoExport: it ends in Done and the MP4 plays back at the reported size. */
    @Test fun videoExportFinishesAndPlaysBack() = runBlocking {
        val app = AppState(Fx.start(tmp.root), CoroutineScope(Dispatchers.Default))
        val p0 = Fx.project()
        val p = p0.copy(led = p0.led.copy(messages = listOf(LedMsg(text = "{next}"))))
        val state = mutableStateOf<VState>(VState.Idle)
        runVideoExport(app, p, "LED", VideoExport.Opts(VideoExport.LED, range = 0, seconds = 1f, fps = 24, height = 720, audio = false), state)
        val done = state.value as VState.Done
        FFmpegFrameGrabber(done.file).apply {
            start()
            assertEquals(done.w, imageWidth); assertEquals(done.h, imageHeight)
            assertNotNull(grabImage())
            stop(); release()
        }
    }
}
