/*
 * Renders the fixture project to each export format and checks the results with independent
 * readers: PNGs through ImageIO, SVGs through a DOM parser, and the PDF as Latin-1 text with its
 * cross-reference table. Pixel checks look for the fixture's RED where a line or a sign band is
 * drawn. The LED test checks that frames depend on time alone, so different times differ and the
 * same time gives identical pixels. setUp starts a fresh data folder before every test.
 */
package com.dorletro.metro.render

import android.graphics.Bitmap
import com.dorletro.metro.data.Fx
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.LedConfig
import com.dorletro.metro.model.LedMsg
import com.dorletro.metro.model.Signs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.w3c.dom.Document
import javax.imageio.ImageIO
import javax.xml.parsers.DocumentBuilderFactory

class ExportTest {
    @get:Rule val tmp = TemporaryFolder()
    private val p = Fx.project()
    /**
     * toInt keeps the low 32 bits, so this matches ARGB Ints read from Bitmap and ImageIO, with
     * the alpha byte in the sign bit.
     */
    private val red = Fx.RED.toInt()

    @Before fun setUp() { Fx.start(tmp.root) }

    private fun xml(b: ByteArray): Document =
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(b.inputStream())
    /**
     * Returns attribute a of every element with the given tag, in document order; DOM gives an
     * empty string for a missing attribute.
     */
    private fun attrs(d: Document, tag: String, a: String) =
        d.getElementsByTagName(tag).let { n -> (0 until n.length).map { (n.item(it) as org.w3c.dom.Element).getAttribute(a) } }
    private fun texts(d: Document) = d.getElementsByTagName("text").let { n -> (0 until n.length).map { n.item(it).textContent } }
    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
    /** PNG bytes as the program writes them, decoded by an independent reader. */
    private fun png(b: Bitmap) = ImageIO.read(Repo.png(b).inputStream())

    @Test fun mapToPngSvgPdf() {
        val b = MapRenderer.bounds(p)
        val img = png(Repo.mapPng(p, 1f, false))
        // half way between the first two stations, on the line
        assertEquals(red, img.getRGB((200 - b.left + 60).toInt(), (0 - b.top + 60).toInt()))
        // -1 is opaque white as an ARGB Int.
        assertEquals(-1, img.getRGB(2, 2))   // white background
        // With the last argument true, the corner pixel's alpha byte is 0.
        assertEquals(0, Repo.mapPng(p, 1f, true).getPixel(2, 2) ushr 24)

        val svg = xml(Repo.mapSvg(p))
        // The line colour is written as lowercase hex without alpha.
        assertTrue(attrs(svg, "path", "stroke").contains("#e85298"))
        assertTrue(texts(svg).containsAll(listOf("西浜", "Nishihama", "東港", "桜線")))
        // A half-transparent halo keeps its opacity, as in the PNG.
        val halo = xml(Repo.mapSvg(p.copy(style = p.style.copy(labelHalo = true, haloColor = 0x80FFFFFF))))
        assertTrue(attrs(halo, "text", "stroke-opacity").any { it.isNotEmpty() })

        // ISO_8859_1 maps each byte to one char, so string offsets equal byte offsets, which the
        // xref check depends on.
        val pdf = String(Repo.mapPdf(p), Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-1.4\n") && pdf.endsWith("%%EOF\n"))
        assertTrue(pdf.contains("/Type /Pages /Kids [3 0 R] /Count 1 "))
        assertEquals(1, Regex("/Type /Page ").findAll(pdf).count())
        // every xref entry points at its object
        val xref = pdf.substringAfterLast("startxref\n").trim().removeSuffix("%%EOF").trim().toInt()
        // Skips the "xref" line, the subsection header and the free entry for object 0, then keeps
        // the in-use entries ending in " n ".
        val entries = pdf.substring(xref).lines().drop(3).takeWhile { it.endsWith(" n ") }
        assertEquals(5, entries.size)
        // The first 10 characters of each entry give the byte offset where "i+1 0 obj" must begin.
        entries.forEachIndexed { i, e -> assertTrue(pdf.startsWith("${i + 1} 0 obj", e.take(10).toInt())) }
    }

    @Test fun stripSignIconAndThumbnail() {
        val strip = Repo.stripPng(p, 1f)
        // At scale 1 the strip is 1800 × 480 pixels.
        assertEquals(listOf(1800, 480), listOf(strip.width, strip.height))
        assertTrue(pixels(strip).contains(red))
        val stripSvg = xml(Repo.stripSvg(p))
        assertTrue(texts(stripSvg).containsAll(listOf("桜線", "Nishihama", "西", "浜", "Higashi")))

        val d = Signs.make("metro_board", p, "sb", "L1")
        val sign = Repo.signPng(p, d, 0.5f)
        assertEquals(listOf(600, 180), listOf(sign.width, sign.height))
        // The pixel at (300, 4) lies in the top band of the sign, which takes the line colour.
        assertEquals(red, sign.getPixel(300, 4))   // the line-coloured band on top
        val signSvg = xml(Repo.signSvg(p, d))
        assertTrue(texts(signSvg).containsAll(listOf("中央, \"本\"", "Chuo", "S", "02")))

        val icon = xml(Repo.iconSvg(Fx.icon, 0xFF0079C2))
        // The icon's "@line" fill resolves to the colour passed in, written as lowercase hex.
        assertEquals(listOf("#0079c2"), attrs(icon, "ellipse", "fill"))

        val th = Repo.thumbnail(p, 320, 200, false)
        assertEquals(listOf(320, 200), listOf(th.width, th.height))
        assertTrue(pixels(th).contains(red))
    }

    @Test fun ledFramesMoveWithTime() {
        val cfg = LedConfig(cols = 64, rows = 16, messages = listOf(LedMsg(text = "<g>ABC</> 123", mode = 0)))
        val a = pixels(LedRenderer.frame(p, cfg, p.sim, 0.5f))
        val b = pixels(LedRenderer.frame(p, cfg, p.sim, 1.5f))
        assertEquals(a.size, b.size)
        // More than 50 pixels must differ between 0.5 s and 1.5 s.
        assertTrue(a.indices.count { a[it] != b[it] } > 50)
        // the same moment draws the same frame
        assertTrue(a.contentEquals(pixels(LedRenderer.frame(p, cfg, p.sim, 0.5f))))
    }
}
