package com.dorletro.metro.ui.project

import com.dorletro.metro.data.Fx
import com.dorletro.metro.model.AnnSeg
import com.dorletro.metro.model.Sim
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Saver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class AnnounceScreenTest {
    @get:Rule val tmp = TemporaryFolder()

    /** The WAV save writes a RIFF/WAVE file named after the next station and phase; an empty render only toasts. */
    @Test fun announcementWavIsWritten() = runBlocking {
        val app = AppState(Fx.start(tmp.root), CoroutineScope(Dispatchers.Default))
        val p = Fx.project()
        var name = ""; var bytes: ByteArray? = null
        val saver = Saver({ n, _, gen -> name = n; bytes = runBlocking { gen() } }, { _, _, _ -> })
        val tk = Sim.tokens(p, p.sim)
        val segs = listOf(AnnSeg(text = "{next}"))
        saveAnnouncement(app.announcer, segs, tk, p.announce.copy(chime = 1), app, saver, 1)
        assertTrue(name.endsWith(".wav") && name.contains(tk["next"] ?: "?") && name.contains("到站"))
        val b = bytes!!
        assertEquals("RIFF", String(b, 0, 4)); assertEquals("WAVE", String(b, 8, 4))
        bytes = null
        saveAnnouncement(app.announcer, emptyList(), tk, p.announce.copy(chime = 0), app, saver, 0)
        assertNull(bytes)
    }
}
