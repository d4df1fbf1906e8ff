/*
 * Turns a project's screen animation into an MP4 file. plan builds the sequence of simulation
 * states and baseDur gives each one a minimum duration. export optionally synthesises announcement
 * audio per state, which can lengthen its segment, then stitches the audio into one 24 kHz mono
 * track. It then renders every frame into one reused Bitmap, converts it and feeds the recorder,
 * sending the audio in step with the frames. outSize fixes the frame size before recording, and
 * the recorder must be started before frames are written and stopped before it is released.
 */
package com.dorletro.metro.export

import android.graphics.Bitmap
import android.graphics.Canvas
import com.dorletro.metro.audio.Announcer
import com.dorletro.metro.audio.Wav
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Sim
import com.dorletro.metro.model.SimSettings
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.LcdRenderer
import com.dorletro.metro.render.LedRenderer
import com.dorletro.metro.ui.tr
import java.io.File
import java.nio.ByteBuffer
import java.nio.ShortBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import org.bytedeco.ffmpeg.global.avcodec
import org.bytedeco.ffmpeg.global.avutil
import org.bytedeco.javacv.FFmpegFrameRecorder

/**
 * 屏幕内容动画 → 视频（MP4/H.264，JavaCV/FFmpeg 编码；AAC 报站音轨可选）。
 * 直接渲染 Bitmap 逐帧编码。
 */
object VideoExport {

    const val LCD = 0
    const val LED = 1

    /**
     * kind picks the renderer. range 0 exports one state for seconds, range 1 exports
     * stations-based steps, and any other value exports the whole line.
     */
    data class Opts(
        val kind: Int,                 // LCD / LED
        val range: Int = 1,            // 0=单帧 1=指定站数 其他=全线
        val seconds: Float = 12f,      // 单帧时长
        val stations: Int = 3,         // range=1 时导出的站数
        val fps: Int = 30,
        val height: Int = 1080,
        val audio: Boolean = true,
        val ledWide: Boolean = false   // LED 16:9 宽屏
    )

    /**
     * frac runs from 0 to 1. Voice synthesis reports up to 0.25, and encoding reports from 0.3
     * upward.
     */
    class Progress(val stage: String, val frac: Float)

    /**
     * Rounds to the nearest multiple of 16, never below 16. For example, 1080/16 = 67.5 rounds to
     * 68, giving 1088.
     */
    private fun align(v: Float): Int = maxOf(16, (v / 16f).roundToInt() * 16)   // H.264 尺寸 16 对齐

    /** 将要导出的序列。 */
    fun plan(p: Project, o: Opts): List<SimSettings> {
        val s0 = p.sim
        /**
         * Falls back to the project's first line when the sim's line id is not found.
         */
        val line0 = p.line(s0.line) ?: p.lines.firstOrNull()
        val base = if (line0 != null) s0.copy(line = line0.id) else s0
        val line = p.line(base.line) ?: return emptyList()
        val n = Net.stops(p, line, base.reverse).size
        /**
         * A line with fewer than two stops yields an empty plan, which export rejects through
         * require.
         */
        if (n < 2) return emptyList()
        val list = ArrayList<SimSettings>()
        when (o.range) {
            0 -> list += base
            1 -> {
                var s = base
                // Station count is clamped to 1..60 and tripled. For example, 3 stations gives 9
                // consecutive states, each advanced once by Sim.step.
                repeat(o.stations.coerceIn(1, 60) * 3) { list += s; s = Sim.step(p, s, +1) }
            }
            else -> {
                // 环线只把第 4 项重置为 0；非环线另把第 3 项设为 1
                var s = if (line.loop) base.copy(base.component1(), base.component2(), base.component3(), 0)
                else base.copy(base.component1(), base.component2(), 1, 0)
                // For example, 5 stops gives 15 states on a loop line and 12 on a non-loop line.
                val total = if (line.loop) n * 3 else (n - 1) * 3
                repeat(total) { list += s; s = Sim.step(p, s, +1) }
            }
        }
        return list
    }

    /**
     * Single-frame export uses the fixed seconds. Otherwise the duration depends on the phase and
     * is held to at least 2 s.
     */
    fun baseDur(s: SimSettings, o: Opts): Float = when (o.range) {
        0 -> o.seconds
        else -> when (s.phase) {
            1 -> s.soonSec
            2 -> s.stopSec
            else -> s.departSec
        }.coerceAtLeast(2f)
    }

    /** 输出尺寸（16 对齐）。 */
    fun outSize(p: Project, o: Opts): Pair<Int, Int> {
        val h = o.height.toFloat()
        val (wf, hf) = if (o.kind == LCD) {
            val (sw, sh) = LcdRenderer.size(p.lcd)
            // LCD width keeps the renderer's aspect ratio at the requested height.
            Pair(sw / sh * h, h)
        } else {
            if (o.ledWide) Pair(h * 16f / 9f, h)
            else run {
                val w = if (h >= 1080f) 1920f else 1280f
                // A non-wide LED uses width 1920 from 1080 up, else 1280. Height scales by
                // (rows+8)/(cols+8).
                Pair(w, w * (p.led.rows + 8f) / (p.led.cols + 8f))
            }
        }
        // Both sides are 16-aligned, and height is also kept at 128 or more.
        return Pair(align(wf), maxOf(align(hf), 128))
    }

    /** 段：动画 + 报站音频波形（24k 单声道 16-bit）。 */
    class Seg(val sim: SimSettings, val dur: Float, val pcm: ShortArray?)

    /** ARGB 像素转 I420（BT.601，色度取 2×2 平均）。 */
    fun argbToI420(argb: IntArray, w: Int, h: Int, y: ByteArray, u: ByteArray, v: ByteArray) {
        /**
         * The luma plane needs w*h bytes and is indexed like argb.
         */
        for (j in 0 until h) {
            val row = j * w
            for (i in 0 until w) {
                val c = argb[row + i]
                val r = (c shr 16) and 0xff
                val g = (c shr 8) and 0xff
                val b = c and 0xff
                // For example, white (255,255,255) gives (56228 >> 8) + 16 = 235.
                y[row + i] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).toByte()
            }
        }
        /**
         * Chroma planes need (w/2)*(h/2) bytes. With odd sizes, the last column or row gets no
         * chroma sample.
         */
        val cw = w / 2
        val ch = h / 2
        for (j in 0 until ch) {
            for (i in 0 until cw) {
                // i0 is the top-left pixel of the 2×2 block. The block's other pixels are i0+1,
                // i0+w and i0+w+1.
                val i0 = j * 2 * w + i * 2
                var r = 0
                var g = 0
                var b = 0
                for (k in intArrayOf(i0, i0 + 1, i0 + w, i0 + w + 1)) {
                    val c = argb[k]
                    r += (c shr 16) and 0xff
                    g += (c shr 8) and 0xff
                    b += c and 0xff
                }
                // Shifting right by 2 divides the four-pixel sums by 4.
                r = r shr 2
                g = g shr 2
                b = b shr 2
                u[j * cw + i] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte()
                v[j * cw + i] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte()
            }
        }
    }

    /** 导出视频到 [out]。 */
    suspend fun export(
        p: Project, o: Opts, announcer: Announcer?, out: File,
        onProgress: (Progress) -> Unit
    ): Triple<Int, Int, Float> {
        val sims = plan(p, o)
        require(sims.isNotEmpty()) { tr("线路至少需要 2 个停靠站") }

        // 1) 分段：先算报站音频以确定时长
        val segs = ArrayList<Seg>()
        for ((i, s) in sims.withIndex()) {
            currentCoroutineContext().ensureActive()
            var pcm: ShortArray? = null
            // Synthesis runs only with audio on, an announcer present and at least one template
            // non-empty.
            if (o.audio && (announcer != null) &&
                (p.announce.depart.isNotEmpty() || p.announce.soon.isNotEmpty() || p.announce.stop.isNotEmpty())) {
                onProgress(Progress(tr("合成报站语音 {0}/{1}", i + 1, sims.size), i / sims.size.toFloat() * 0.25f))
                val tpl = when (s.phase) { 1 -> p.announce.soon; 2 -> p.announce.stop; else -> p.announce.depart }
                pcm = announcer.renderWav(tpl, Sim.tokens(p, s), p.announce)?.let { Wav.decode(it) }
            }
            // Speech plus 0.8 s can stretch a segment. For example, 48000 samples gives 2.8 s,
            // which beats a 2 s base.
            val dur = maxOf(baseDur(s, o), if (pcm != null) pcm!!.size / 24000f + 0.8f else 0f)
            segs += Seg(s, dur, pcm)
        }
        val total = segs.sumOf { it.dur.toDouble() }.toFloat()

        // 拼接完整音轨（段首 0.3s 后播报）
        val withAudio = o.audio && segs.any { it.pcm != null }
        val track: ShortArray? = if (!withAudio) null else {
            // One extra second of samples follows the total, and samples past the end are dropped.
            val t = ShortArray(((total) * 24000).toInt() + 24000)
            var acc = 0f
            for (s in segs) {
                val pc = s.pcm
                if (pc != null) {
                    // Each clip starts 0.3 s after its segment begins, with the start found by
                    // summing the earlier durations.
                    val off = ((acc + 0.3f) * 24000).toInt()
                    for (i in pc.indices) if (off + i < t.size) t[off + i] = pc[i]
                }
                acc += s.dur
            }
            t
        }

        val (W, H) = outSize(p, o)
        out.delete()
        avutil.av_log_set_level(avutil.AV_LOG_ERROR)
        // The last argument is the audio channel count, so 0 means no audio stream.
        val rec = FFmpegFrameRecorder(out, W, H, if (withAudio) 1 else 0)
        rec.format = "mp4"
        rec.videoCodec = avcodec.AV_CODEC_ID_H264
        rec.pixelFormat = 0                    // AV_PIX_FMT_YUV420P（无 alpha）
        rec.frameRate = o.fps.toDouble()
        // A GOP of fps frames places a keyframe every second.
        rec.gopSize = o.fps
        // For example, 1920×1088 at 30 fps gives about 8.77 Mbps, inside the 2–24 Mbps clamp.
        rec.videoBitrate = (W * H * o.fps * 0.14f).toInt().coerceIn(2_000_000, 24_000_000)
        if (withAudio) {
            rec.audioCodec = avcodec.AV_CODEC_ID_AAC
            rec.sampleRate = 24000
            rec.audioChannels = 1
            rec.audioBitrate = 96_000
        }

        // One bitmap and canvas are reused for every frame and recycled on both exit paths.
        val bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
        val cv = Canvas(bmp)
        val frames = maxOf(1, (total * o.fps).roundToInt())
        // The clock text is read once, so every frame shows the same time.
        val hhmm = SimpleDateFormat("HH:mm", Locale.US).format(Date())
        var started = false
        try {
            rec.start()
            started = true
            var segIdx = 0
            var segStart = 0f
            var audPos = 0
            for (f in 0 until frames) {
                currentCoroutineContext().ensureActive()
                val tt = f / o.fps.toFloat()
                // Moves to the segment containing tt. It never goes past the last segment, so
                // rounding in frames cannot index out of range.
                while (segIdx < segs.size - 1 && tt >= segStart + segs[segIdx].dur) {
                    segStart += segs[segIdx].dur; segIdx++
                }
                val seg = segs[segIdx]
                val local = tt - segStart

                // Clearing to black is needed because the bitmap is reused, and it fills the LCD
                // letterbox margins.
                cv.drawColor(0xFF000000.toInt())      // 黑色背景
                if (o.kind == LCD) {
                    val (sw, sh) = LcdRenderer.size(p.lcd)
                    // The uniform fit scale is centred by the translate, leaving bars on one axis.
                    val scale = minOf(W / sw.toFloat(), H / sh.toFloat())
                    cv.save()
                    cv.translate((W - sw * scale) / 2f, (H - sh * scale) / 2f)
                    cv.scale(scale, scale)
                    LcdRenderer.draw(AndroidGfx(cv), p, p.lcd, seg.sim, local, hhmm)
                    cv.restore()
                } else {
                    LedRenderer.draw(cv, p, p.led, seg.sim, local, W.toFloat(), H.toFloat())
                }

                val bulk = bmp.readBgra()
                rec.recordImage(W, H, 8, 4, W * 4, avutil.AV_PIX_FMT_BGRA, ByteBuffer.wrap(bulk))

                val trk = track
                if (trk != null) {                              // 把本帧对应的新增采样写入
                    // The target is the cumulative sample count, so only the new samples are
                    // written. At 30 fps, frame 0 needs 800 samples and frame 1 needs 1600, which
                    // keeps audio from drifting.
                    val need = min(trk.size, ((f + 1).toLong() * 24000 / o.fps).toInt())
                    if (need > audPos) {
                        rec.recordSamples(24000, 1, ShortBuffer.wrap(trk, audPos, need - audPos))
                        audPos = need
                    }
                }
                if (f % 3 == 0) onProgress(Progress(tr("编码画面 {0}%", f * 100 / frames), 0.3f + 0.7f * f / frames))
            }
            rec.stop()
        } catch (e: Throwable) {
            try { if (started) rec.stop() } catch (_: Throwable) {}
            try { rec.release() } catch (_: Throwable) {}
            bmp.recycle(); out.delete(); throw e
        }
        rec.release(); bmp.recycle()
        onProgress(Progress(tr("完成"), 1f))
        // Returns the output width, height and total duration in seconds.
        return Triple(W, H, total)
    }
}
