/*
 * Builds a PDF in memory in which every page is a raster image. startPage allocates a white bitmap
 * whose canvas is prescaled to page points, and finishPage flattens it to compressed RGB and frees
 * the bitmap. writeTo then emits the catalog, the page tree, a page/content/image object triple
 * per finished page, the cross-reference table and the trailer; only finished pages are written.
 */
package android.graphics.pdf

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream

// Each page is drawn into a bitmap scaled up from the page's point dimensions and embedded as an image
class PdfDocument {
    class PageInfo private constructor(val pageWidth: Int, val pageHeight: Int, val pageNumber: Int) {
        class Builder(private val w: Int, private val h: Int, private val n: Int) { fun create() = PageInfo(w, h, n) }
    }
    /**
     * The scale makes one drawing unit equal one page point, so callers draw in PageInfo
     * coordinates whatever the raster size.
     */
    class Page(val info: PageInfo, internal val bmp: Bitmap, internal val res: Float) { val canvas: Canvas = Canvas(bmp).also { it.scale(res, res) } }
    private class Done(val w: Int, val h: Int, val pw: Int, val ph: Int, val rgb: ByteArray)
    private val pages = ArrayList<Done>()

    fun startPage(info: PageInfo): Page {
        // Cap the raster: 300 DPI (~4.1667x the 72pt coordinate space), but never past ~9000px on the longer edge.
        val res = minOf(300f / 72f, 9000f / maxOf(info.pageWidth, info.pageHeight).coerceAtLeast(1))
        val bmp = Bitmap.createBitmap((info.pageWidth * res).toInt().coerceAtLeast(1), (info.pageHeight * res).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        bmp.eraseColor(-1) // white
        return Page(info, bmp, res)
    }
    // DEFLATE raw RGB rows, alpha blended over white
    fun finishPage(page: Page) {
        val w = page.bmp.width; val h = page.bmp.height
        val px = IntArray(w)
        val out = ByteArrayOutputStream()
        DeflaterOutputStream(out, Deflater(6)).use { d ->
            val row = ByteArray(w * 3)
            for (y in 0 until h) {
                page.bmp.getPixels(px, 0, w, 0, y, w, 1)
                // Bytes go in R, G, B order, top row first, matching the DeviceRGB, 8-bit, Width
                // and Height image dictionary in writeTo.
                for (x in 0 until w) { val p = px[x]; val a = p ushr 24; row[x * 3] = blend(a, (p shr 16) and 0xff).toByte(); row[x * 3 + 1] = blend(a, (p shr 8) and 0xff).toByte(); row[x * 3 + 2] = blend(a, p and 0xff).toByte() }
                d.write(row)
            }
        }
        pages.add(Done(w, h, page.info.pageWidth, page.info.pageHeight, out.toByteArray()))
        // The page's bitmap and canvas must not be used after this.
        page.bmp.recycle()
    }
    fun writeTo(out: OutputStream) {
        val buf = ByteArrayOutputStream(); val offsets = ArrayList<Int>()
        var o = 0
        // ISO-8859-1 encodes each char as one byte, so o stays the exact byte offset and cs.length
        // is a valid stream length.
        fun puts(s: String) { val b = s.toByteArray(Charsets.ISO_8859_1); buf.write(b); o += b.size }
        fun obj(s: String) { offsets.add(o); puts(s) }
        puts("%PDF-1.4\n%âãÏÓ\n")
        val n = pages.size
        // obj ids: 1 catalog, 2 pages, then per page: 3+3i page, 4+3i content, 5+3i image
        obj("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n")
        obj("2 0 obj\n<< /Type /Pages /Kids [" + (0 until n).joinToString(" ") { "${3 + it * 3} 0 R" } + "] /Count $n >>\nendobj\n")
        pages.forEachIndexed { i, p ->
            val pid = 3 + i * 3; val cid = pid + 1; val iid = pid + 2
            obj("$pid 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${p.pw} ${p.ph}] /Resources << /XObject << /Im0 $iid 0 R >> >> /Contents $cid 0 R >>\nendobj\n")
            val cs = "q ${p.pw} 0 0 ${p.ph} 0 0 cm /Im0 Do Q\n"
            obj("$cid 0 obj\n<< /Length ${cs.length} >>\nstream\n$cs\nendstream\nendobj\n")
            // The image object's stream is raw bytes, so it is written by hand, but its offset is
            // still recorded to keep offsets in object-id order.
            offsets.add(o)
            puts("$iid 0 obj\n<< /Type /XObject /Subtype /Image /Width ${p.w} /Height ${p.h} /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ${p.rgb.size} >>\nstream\n")
            buf.write(p.rgb); o += p.rgb.size; puts("\nendstream\nendobj\n")
        }
        val xref = o
        // Entry 0 is the free-list head, so the count is one more than the 2 + 3n objects
        // recorded.
        puts("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        for (off in offsets) puts(String.format("%010d 00000 n \n", off))
        puts("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(buf.toByteArray())
    }
    fun close() { pages.clear() }
    /**
     * Composites over white: a=128, c=0 gives (0 + 255*127)/255 = 127; a=255 returns c unchanged.
     */
    private fun blend(a: Int, c: Int) = (c * a + 255 * (255 - a)) / 255
}
