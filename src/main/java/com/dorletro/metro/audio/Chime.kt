/*
 * Synthesizes short alert sounds as 16-bit PCM at RATE samples per second. pcm picks note
 * frequencies and start offsets by type and adds a decaying bell tone for each note into one float
 * buffer. It then scales the mix to its peak and to vol. Types other than 1–4 give an empty array.
 */
package com.dorletro.metro.audio

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.sin

// 合成提示音：等温标钟琴音色的单音、双音、和弦与琶音。
object Chime {

    const val RATE = 24000
    val labels = listOf("无", "双音", "三音", "和弦", "上行琶音")

    /**
     * Each note is four sine partials at 1, 2, 3.01 and 4.2 times f, the higher ones fading
     * faster, all under a shared exp(-t*decay) envelope.
     */
    private fun bell(f: Float, t: Float, decay: Float): Float =
        (exp(-t * decay).toFloat()) * (
            0.62 * sin(2 * Math.PI * f * t) +
            0.22 * sin(2 * Math.PI * f * 2.0 * t) * exp(-t * decay * 1.6) +
            0.10 * sin(2 * Math.PI * f * 3.01 * t) * exp(-t * decay * 2.4) +
            0.05 * sin(2 * Math.PI * f * 4.20 * t) * exp(-t * decay * 3.0f)
        ).toFloat()

    fun pcm(type: Int, vol: Float): ShortArray {
        val f = floatArrayOf(523.25f, 659.25f, 783.99f, 1046.50f)
        fun s(freq: Float, start: Float) = freq to start
        val notes: List<Pair<Float, Float>> = when (type) {
            1 -> listOf(s(880f, 0f), s(698.46f, 0.42f))
            2 -> listOf(s(783.99f, 0f), s(659.25f, 0.32f), s(523.25f, 0.64f))
            3 -> listOf(s(f[0], 0f), s(f[1], 0.02f), s(f[2], 0.04f))
            4 -> listOf(s(f[0], 0f), s(f[1], 0.16f), s(f[2], 0.32f), s(f[3], 0.48f))
            else -> emptyList()
        }
        if (notes.isEmpty()) return ShortArray(0)

        val tail = 1.6f
        // The length covers the latest note start plus a 1.6 s tail, so type 1 gives (0.42 + 1.6)
        // × 24000 ≈ 48480 samples, and later notes overlap the ringing of earlier ones.
        val total = ((notes.maxOf { it.second } + tail) * RATE).toInt()
        val buf = FloatArray(total)
        for ((freq, start) in notes) {
            val i0 = (start * RATE).toInt()
            for (i in i0 until total) {
                val t = (i - i0) / RATE.toFloat()
                // A linear 6 ms ramp (144 samples) softens each onset.
                val attack = minOf(t / 0.006f, 1f)
                buf[i] += attack * bell(freq, t, 2.6f)
            }
        }
        // Dividing by the mixed peak keeps overlapping notes from clipping, and the 1e-3 floor
        // avoids dividing by zero on silence.
        val peak = buf.maxOf { abs(it) }.coerceAtLeast(1e-3f)
        val g = vol.coerceIn(0f, 1f) * 0.85f / peak
        return ShortArray(total) { i -> (buf[i] * g * 32767f).toInt().coerceIn(-32768, 32767).toShort() }
    }
}
