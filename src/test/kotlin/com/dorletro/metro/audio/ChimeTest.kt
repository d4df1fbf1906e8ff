/*
 * Checks that each chime type yields samples of the expected length and loudness, that those
 * samples survive WAV encoding and decoding, and that they are resampled when read at half the
 * rate. The second test checks that the announcer's rendered track starts with the same chime
 * followed by silence. Files are written to a fresh temporary folder, and the announcer is
 * released once the test finishes.
 */
package com.dorletro.metro.audio

import com.dorletro.metro.data.Fx
import com.dorletro.metro.model.AnnounceConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import kotlin.math.abs

class ChimeTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun chimeToWavAndBack() {
        for ((type, secs) in listOf(1 to 0.42f, 2 to 0.64f, 3 to 0.04f, 4 to 0.48f)) {
            val pcm = Chime.pcm(type, 0.6f)
            // Length is tone time plus a 1.6 s tail, times the sample rate; for type 3, for
            // example, that is (0.04 + 1.6) × RATE samples, truncated to an Int.
            assertEquals(((secs + 1.6f) * Chime.RATE).toInt(), pcm.size)
            // scaled to the volume: the loudest sample is 0.6 * 0.85 of full scale
            assertEquals(0.6 * 0.85 * 32767, pcm.maxOf { abs(it.toInt()) }.toDouble(), 2.0)

            val wav = Wav.encode(pcm, Chime.RATE)
            // A 44-byte header followed by two bytes for each 16-bit mono sample.
            assertEquals(44 + pcm.size * 2, wav.size)
            assertEquals("RIFF", String(wav, 0, 4)); assertEquals("WAVE", String(wav, 8, 4))
            assertArrayEquals(pcm, Wav.decode(wav))
            val f = tmp.newFile("c$type.wav").apply { writeBytes(wav) }
            assertArrayEquals(pcm, Wav.readMono(f, Chime.RATE))
            // Asking readMono for half the file's rate gives half as many samples, so a rate
            // mismatch is resampled rather than refused.
            assertEquals(pcm.size / 2, Wav.readMono(f, Chime.RATE / 2)!!.size)
        }
        // Type 0 gives no samples at all, not even the silent tail.
        assertEquals(0, Chime.pcm(0, 1f).size)
    }

    @Test fun announcerRendersChimeWav() = runBlocking {
        val a = Announcer(Fx.start(tmp.root))
        // A chime is configured, so a WAV is expected even with no segments, and the !! asserts
        // it.
        val wav = a.renderWav(emptyList(), emptyMap(), AnnounceConfig(chime = 2, chimeVolume = 1f))!!
        val pcm = Wav.decode(wav)!!
        val chime = Chime.pcm(2, 1f)
        // the chime, then 0.125 s of silence before the first segment
        assertEquals(chime.size + 3000, pcm.size)
        assertArrayEquals(chime, pcm.copyOf(chime.size))
        // Everything after the chime is exact zeros, so the gap adds no noise or dither.
        assertTrue(pcm.drop(chime.size).all { it == 0.toShort() })
        // With chime 0 and no segments there is nothing to render, and renderWav returns null
        // instead of an empty WAV.
        assertNull(a.renderWav(emptyList(), emptyMap(), AnnounceConfig(chime = 0)))
        a.release()
    }
}
