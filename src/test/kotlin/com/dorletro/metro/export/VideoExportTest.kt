/*
 * Renders short clips of the sample project and reads each file back with FFmpegFrameGrabber to
 * check its size, frame count and audio channels. roundTrip shortens every simulation phase to 2 s
 * and exports an mp4 into the temporary folder. It checks the returned size against outSize, then
 * counts frames until grabImage returns null. Its result pairs the export's (width, height,
 * seconds) with what the file actually holds.
 */
package com.dorletro.metro.export

import android.content.Context
import com.dorletro.metro.audio.Announcer
import com.dorletro.metro.font.Fonts
import com.dorletro.metro.model.Defaults
import kotlinx.coroutines.runBlocking
import org.bytedeco.javacv.FFmpegFrameGrabber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import kotlin.math.abs

class VideoExportTest {
    @get:Rule val tmp = TemporaryFolder()

    /** Exports, then reads the file back: (width, height, video frames, audio channels). */
    private fun roundTrip(o: VideoExport.Opts, withAnnouncer: Boolean): Pair<Triple<Int, Int, Float>, IntArray> {
        val ctx = Context(tmp.root); Fonts.init(ctx)
        // Setting every phase to 2 s makes the length of a plan clip easy to predict.
        val p = Defaults.sample("t").let { it.copy(sim = it.sim.copy(departSec = 2f, soonSec = 2f, stopSec = 2f)) }
        val out = File(tmp.root, "clip${o.kind}.mp4")
        // An Announcer is passed only when an announcement track is wanted.
        val res = runBlocking { VideoExport.export(p, o, if (withAnnouncer) Announcer(ctx) else null, out) {} }
        assertEquals(VideoExport.outSize(p, o), res.first to res.second)
        val g = FFmpegFrameGrabber(out); g.start()
        var frames = 0
        while (g.grabImage() != null) frames++
        val info = intArrayOf(g.imageWidth, g.imageHeight, frames, g.audioChannels)
        g.stop(); g.release()
        return res to info
    }

    @Test fun lcdClipWithAnnouncementTrack() {
        // One state for one second; off Windows the track holds the chime, which lengthens it.
        val (res, info) = roundTrip(VideoExport.Opts(VideoExport.LCD, range = 0, seconds = 1f, fps = 10, height = 144), true)
        assertEquals(listOf(res.first, res.second), listOf(info[0], info[1]))
        // The announcement track makes the clip longer than the one second that was asked for.
        assertTrue(res.third > 1f)
        // Frames must be within two of seconds × 10 fps.
        assertTrue("${info[2]} frames for ${res.third} s", abs(info[2] - res.third * 10) <= 2)
        // The announcement audio is written as a single channel.
        assertEquals(1, info[3])
    }

    @Test fun ledClipOfThePlanWithoutAudio() {
        // One station = depart, soon and stop of 2 s each.
        val (res, info) = roundTrip(VideoExport.Opts(VideoExport.LED, range = 1, stations = 1, fps = 10, height = 144, audio = false), false)
        // One station covers three phases of 2 s each, so 3 × 2 = 6 s.
        assertEquals(6f, res.third, 0.01f)
        assertEquals(listOf(res.first, res.second), listOf(info[0], info[1]))
        // 6 s at 10 fps gives 60 frames, and two frames either way are allowed.
        assertTrue("${info[2]} frames", abs(info[2] - 60) <= 2)
        // With audio off the file has no audio stream, so the grabber reports zero channels.
        assertEquals(0, info[3])
    }
}
