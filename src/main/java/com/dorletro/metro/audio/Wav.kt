/*
 * Reads and writes 16-bit PCM WAV bytes by hand through little-endian ByteBuffers. decode and
 * readMono walk RIFF chunks from offset 12, past the RIFF header and WAVE tag, until they reach
 * the data chunk. encode always writes a fixed 44-byte mono header. readMono also mixes channels
 * down to mono and resamples linearly, and returns null on any exception.
 */
package com.dorletro.metro.audio

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.min

// 手写 WAV（16 位单声道 PCM）读写。
object Wav {

    // 从完整 WAV 字节里解出 16 位 PCM（自动逐块找到 data）。
    fun decode(b: ByteArray): ShortArray? {
        val bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)
        var pos = 12
        while (pos + 8 <= b.size) {
            val id = String(b, pos, 4)
            val sz = bb.getInt(pos + 4)
            if (id == "data") {
                // Clamping to the bytes actually present lets a truncated file still decode what
                // exists.
                val n = min(sz, b.size - pos - 8) / 2
                return ShortArray(n) { bb.getShort(pos + 8 + it * 2) }
            }
            // Each chunk skips its 8-byte header plus its size padded to even, so a size of 7
            // advances 16 bytes.
            pos += 8 + sz + (sz and 1)
        }
        return null
    }

    // 把样本编码成可播的 WAV 字节。
    fun encode(pcm: ShortArray, rate: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val data = pcm.size * 2
        val h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        // The RIFF size excludes the first 8 bytes: 36 more header bytes plus the sample data.
        h.put("RIFF".toByteArray()); h.putInt(36 + data)
        h.put("WAVE".toByteArray()); h.put("fmt ".toByteArray())
        h.putInt(16); h.putShort(1); h.putShort(1); h.putInt(rate)
        h.putInt(rate * 2); h.putShort(2); h.putShort(16)
        h.put("data".toByteArray()); h.putInt(data)
        out.write(h.array())
        val body = ByteBuffer.allocate(data).order(ByteOrder.LITTLE_ENDIAN)
        for (s in pcm) body.putShort(s)
        out.write(body.array())
        return out.toByteArray()
    }

    // 读 WAV → 16 位单声道 + 线性重采样到 target。
    fun readMono(f: File, target: Int): ShortArray? = try {
        RandomAccessFile(f, "r").use { raf ->
            val all = ByteArray(raf.length().toInt()); raf.readFully(all)
            val bb = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN)
            var pos = 12; var rate = target; var ch = 1; var bits = 16
            var dataOff = -1; var dataLen = 0
            while (pos + 8 <= all.size) {
                val id = String(all, pos, 4); val sz = bb.getInt(pos + 4)
                if (id == "fmt ") { ch = bb.getShort(pos + 10).toInt(); rate = bb.getInt(pos + 12); bits = bb.getShort(pos + 22).toInt() }
                // A zero or overrunning data size falls back to the rest of the file.
                if (id == "data") { dataOff = pos + 8; dataLen = if (sz > 0 && dataOff + sz <= all.size) sz else all.size - dataOff; break }
                pos += 8 + sz + (sz and 1)
            }
            if (dataOff < 0 || bits != 16) return@use null
            // Each frame holds one 16-bit sample per channel, and the channels are averaged into
            // one float.
            val frames = dataLen / (2 * ch)
            val mono = FloatArray(frames) { i ->
                var s = 0f
                for (c in 0 until ch) s += bb.getShort(dataOff + (i * ch + c) * 2).toFloat()
                s / ch
            }
            if (rate == target) ShortArray(frames) { mono[it].toInt().toShort() }
            else {
                // The output length scales by target/rate, so 1000 frames at 48000 become 500 at
                // 24000. Each output sample blends the two nearest source frames, clamped at the
                // last frame.
                val n = (frames.toLong() * target / rate).toInt()
                ShortArray(n) { i ->
                    val p = i.toFloat() * rate / target
                    val k = p.toInt().coerceIn(0, frames - 1)
                    val k1 = (k + 1).coerceAtMost(frames - 1)
                    val frac = p - k
                    (mono[k] * (1 - frac) + mono[k1] * frac).toInt().coerceIn(-32768, 32767).toShort()
                }
            }
        }
    } catch (_: Exception) { null }
}
