/*
 * Wraps a Skia bitmap whose pixels live in sk, always N32 premultiplied when built by the
 * factories. Drawing code reads it through image(), which keeps one cached Skia Image and rebuilds
 * it only after dirty is set by eraseColor or by a Canvas drawing here. Pixel reads, byte export
 * and compress read sk directly, bypassing the cache.
 */
package android.graphics

import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import org.jetbrains.skia.Bitmap as SkiaBitmap

/** A raster surface backed by a Skia bitmap. */
class Bitmap internal constructor(val sk: SkiaBitmap) {
    private var cached: Image? = null
    /**
     * Starts true so the first image() call builds the cache; image() is what clears it.
     */
    internal var dirty = true
    var isRecycled = false
        private set

    enum class Config { ALPHA_8, RGB_565, ARGB_4444, ARGB_8888, RGBA_F16, HARDWARE }

    val width get() = sk.width
    val height get() = sk.height

    /**
     * Reuses cached while clean, otherwise closes the stale image and makes a fresh one; the
     * result stays owned by this bitmap and is closed by recycle or the next rebuild.
     */
    internal fun image(): Image {
        val c = cached
        if (c != null && !dirty) return c
        c?.close()
        return Image.makeFromBitmap(sk).also { cached = it; dirty = false }
    }

    /**
     * A detached one-shot copy of this bitmap. Unlike [image], it is NOT retained in
     * [cached] — the caller owns it and must close it when finished.
     */
    internal fun snapshot(): Image = Image.makeFromBitmap(sk)

    fun recycle() { if (!isRecycled) { isRecycled = true; cached?.close(); cached = null; sk.close() } }
    fun eraseColor(c: Int) { sk.erase(c); dirty = true }

    /**
     * If the read fails the array keeps its initial 0, so the result is 0.
     */
    fun getPixel(x: Int, y: Int): Int { val px = IntArray(1); getPixels(px, 0, 1, x, y, 1, 1); return px[0] }

    /** Reads ARGB ints (un-premultiplied) into [pixels]. Bulk read via BGRA_8888. */
    fun getPixels(pixels: IntArray, offset: Int, stride: Int, x: Int, y: Int, w: Int, h: Int) {
        val info = ImageInfo(w, h, org.jetbrains.skia.ColorType.BGRA_8888, ColorAlphaType.UNPREMUL)
        val bytes = sk.readPixels(info, w * 4, x, y) ?: return
        // Each BGRA pixel read as a little-endian int comes out as ARGB: bytes 10 20 30 FF give
        // 0xFF302010.
        val ib = java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN).asIntBuffer()
        // Source rows are packed w ints apart; the loop copies row j from j*w into offset +
        // j*stride.
        if (stride == w && offset == 0) ib.get(pixels, 0, w * h)
        else for (j in 0 until h) { ib.position(j * w); ib.get(pixels, offset + j * stride, w) }
    }

    /** Raw BGRA8888 premultiplied pixel bytes. */
    fun readBgra(): ByteArray = sk.readPixels(
        ImageInfo(width, height, org.jetbrains.skia.ColorType.BGRA_8888, ColorAlphaType.PREMUL), width * 4, 0, 0
    ) ?: ByteArray(width * height * 4)

    fun compress(format: CompressFormat, quality: Int, out: java.io.OutputStream): Boolean {
        // WEBP_LOSSY and WEBP_LOSSLESS both fall into the else branch as plain WEBP.
        val f = when (format) {
            CompressFormat.JPEG -> EncodedImageFormat.JPEG
            CompressFormat.PNG -> EncodedImageFormat.PNG
            else -> EncodedImageFormat.WEBP
        }
        // Encodes a fresh image rather than the cache and closes it after; returns false only when
        // encoding yields null.
        return Image.makeFromBitmap(sk).use { img ->
            val d = img.encodeToData(f, quality) ?: return false
            d.use { out.write(it.bytes) }
            true
        }
    }

    enum class CompressFormat { JPEG, PNG, WEBP, WEBP_LOSSY, WEBP_LOSSLESS }

    companion object {
        /** Off by default; enable with -Dlk.strict=1. */
        private val STRICT = System.getProperty("lk.strict") == "1"

        @JvmStatic
        fun createBitmap(w: Int, h: Int, config: Config): Bitmap {
            if (STRICT) {
                require(w > 0 && h > 0) { "width and height must be > 0" }
                // Multiplying as Long keeps large sizes from wrapping Int before the 64Mi-pixel
                // check.
                require(w.toLong() * h <= 64L * 1024 * 1024) { "bitmap too large: ${w}x$h" }
            }
            // The config is ignored: pixels are always N32 premultiplied.
            val b = SkiaBitmap()
            // Outside strict mode, sizes below 1 become 1, so 0x5 yields a 1x5 bitmap; erase(0)
            // then clears it to transparent.
            b.allocPixels(ImageInfo.makeN32(w.coerceAtLeast(1), h.coerceAtLeast(1), ColorAlphaType.PREMUL))
            b.erase(0)
            return Bitmap(b)
        }

        fun fromImage(img: Image): Bitmap {
            val b = SkiaBitmap()
            // Copies img's pixels into new storage; img is not closed here.
            b.allocPixels(ImageInfo.makeN32(img.width, img.height, ColorAlphaType.PREMUL))
            img.readPixels(b)
            return Bitmap(b)
        }
    }
}
