/*
 * Renders LCD frames of the sample project into bitmaps and compares pixel bands to check scene
 * rotation, the stop-phase station name and the header colour. setUp builds the project, a
 * simulation on the line whose main name is "桜線" at stop index 2, and a one-language config.
 * frame() sizes an ARGB bitmap from LcdRenderer.size and draws into it with the clock fixed at
 * "12:34", so frames differ only by what each test changes. rows() and headerBottom() turn a frame
 * into header and body bands, and each test compares or counts pixels in them.
 */
package com.dorletro.metro.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.dorletro.metro.font.Fonts
import com.dorletro.metro.model.Defaults
import com.dorletro.metro.model.LangSlot
import com.dorletro.metro.model.LcdConfig
import com.dorletro.metro.model.Names
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Sim
import com.dorletro.metro.model.SimSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class LcdRendererTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var p: Project
    private lateinit var sim: SimSettings
    // One language only, so the header stays still while the scenes rotate.
    private lateinit var cfg: LcdConfig

    @Before fun setUp() {
        // Fonts are initialised on a Context over the temporary folder before any frame is drawn,
        // because every frame draws text.
        Fonts.init(Context(tmp.root))
        p = Defaults.sample("t")
        // Index 2 is the third stop; the stop-phase test reads the same position from Net.stops to
        // find the current station.
        sim = SimSettings(line = p.lines.first { it.name.main == "桜線" }.id, index = 2)
        cfg = p.lcd.copy(langs = listOf(LangSlot(com.dorletro.metro.model.Lang.MAIN, true, 3000)))
    }

    /**
     * The bitmap takes its width and height from LcdRenderer.size, truncated to Int, so it matches
     * the frame the renderer lays out.
     */
    private fun frame(p: Project, c: LcdConfig, s: SimSettings, t: Float): Bitmap {
        val (w, h) = LcdRenderer.size(c)
        // ARGB_8888 keeps full 32-bit pixels, so pixels compare exactly against constants such as
        // 0xFF0000FF.
        return Bitmap.createBitmap(w.toInt(), h.toInt(), Bitmap.Config.ARGB_8888)
            .also { LcdRenderer.draw(AndroidGfx(Canvas(it)), p, c, s, t, "12:34") }
    }
    /**
     * Returns rows y0 until y1 in row-major order with a stride of the bitmap width, so two bands
     * of equal height compare element by element; y1 equal to y0 gives an empty array.
     */
    private fun rows(b: Bitmap, y0: Int, y1: Int) = IntArray(b.width * (y1 - y0)).also { b.getPixels(it, 0, b.width, 0, y0, b.width, y1 - y0) }
    /**
     * For example, a frame 300 pixels high with headerRatio 0.25 gives 300 × (0.03 + 0.235) =
     * 79.5, truncated to row 79.
     */
    private fun headerBottom(c: LcdConfig): Int = (LcdRenderer.size(c).second * (0.03f + 0.94f * c.headerRatio)).toInt()

    @Test fun scenesRotateInTheBodyOnly() {
        // With sceneSec 5, t = 1 and t = 6 fall in different five-second slots, so the two frames
        // should show scenes 0 and 1. At t = 11 the third slot wraps back to index 0, the same
        // scene as t = 1.
        val c = cfg.copy(scenesDepart = listOf(0, 1), sceneSec = 5f)
        val a = frame(p, c, sim, 1f); val b = frame(p, c, sim, 6f)
        val hb = headerBottom(c)
        // Two rows on each side of the estimated boundary stay out of both comparisons, so the
        // rounding in headerBottom cannot decide the result.
        assertTrue(rows(a, 0, hb - 2).contentEquals(rows(b, 0, hb - 2)))
        assertFalse(rows(a, hb + 2, a.height).contentEquals(rows(b, hb + 2, b.height)))
        // The second scene comes back after a full round.
        assertTrue(rows(frame(p, c, sim, 11f), 0, a.height).contentEquals(rows(a, 0, a.height)))
    }

    @Test fun stopPhaseDrawsTheCurrentStationName() {
        val blue = 0xFF0000FF.toInt()
        // The config stores colours as Long; blue is the same value as an Int, because getPixel
        // returns an Int.
        val c = cfg.copy(scenesStop = listOf(0), bodyText = 0xFF0000FFL)
        val s = sim.copy(phase = Sim.STOP)
        // Only pixels exactly equal to the text colour count, so anti-aliased edges are ignored
        // and the threshold of 200 measures solid glyph pixels below the header.
        fun bluePx(pp: Project) = frame(pp, c, s, 1f).let { b -> rows(b, headerBottom(c), b.height).count { it == blue } }
        assertTrue(bluePx(p) > 200)
        // With the current stop's names blanked, no name is left in the text colour.
        val cur = Net.stops(p, p.line(sim.line)!!)[2].station.id
        // Only the current station's names are replaced by an empty Names; every other station
        // keeps its name, so a result of 0 shows the blue text came from that station.
        assertEquals(0, bluePx(p.copy(stations = p.stations.map { if (it.id == cur) it.copy(name = Names()) else it })))
    }

    @Test fun headerFollowsTheLineColour() {
        // With headerBg set to 0L, the test expects the header to take the line's own colour.
        val c = cfg.copy(headerBg = 0L)
        for (col in listOf(0xFFE85298L, 0xFF00A040L)) {
            val pp = p.copy(lines = p.lines.map { if (it.id == sim.line) it.copy(color = col) else it })
            val b = frame(pp, c, sim, 1f)
            // The pixel sampled at mid-width and y = 30 is taken to lie inside the header, and it
            // must equal each of the two line colours in turn.
            assertEquals(col.toInt(), b.getPixel(b.width / 2, 30))
        }
    }
}
