/*
 * Maps Android-style drawing calls onto a Skia canvas. Transform and clip calls pass straight
 * through, while every draw ends with touch(), which marks the target bitmap dirty so its cached
 * image is rebuilt before it is next sampled. drawPath replays the path's command list into a
 * temporary Skia path, and drawBitmap samples the source through that cached image.
 */
package android.graphics

import org.jetbrains.skia.BlendMode
import org.jetbrains.skia.RRect
import org.jetbrains.skia.SamplingMode
import org.jetbrains.skia.Canvas as SkiaCanvas

/**
 * A drawing surface over a Skia canvas. When [target] is non-null, every draw marks that bitmap
 * dirty and [width]/[height] report its size.
 */
class Canvas(val sk: SkiaCanvas, private val target: Bitmap?) {
    /** Wrap a Skia canvas that has no associated [Bitmap]. */
    constructor(sk: SkiaCanvas) : this(sk, null)

    /** Build a canvas that records directly into [bmp]'s pixels. */
    constructor(bmp: Bitmap) : this(SkiaCanvas(bmp.sk, org.jetbrains.skia.SurfaceProps()), bmp)

    /**
     * Runs after each draw; with no target it does nothing.
     */
    private fun touch() { target?.dirty = true }

    /**
     * Reports 0 when the canvas wraps a bare Skia canvas.
     */
    val width get() = target?.width ?: 0
    val height get() = target?.height ?: 0

    val saveCount get() = sk.saveCount
    fun save(): Int = sk.save()
    fun restore() { sk.restore() }
    fun restoreToCount(n: Int) { sk.restoreToCount(n) }
    fun translate(dx: Float, dy: Float) { sk.translate(dx, dy) }
    fun scale(sx: Float, sy: Float) { sk.scale(sx, sy) }
    /**
     * Moves the pivot to the origin, scales, then moves back, so x maps to px + sx*(x - px): with
     * sx=2 and px=10, x=15 lands on 20 and x=10 stays put.
     */
    fun scale(sx: Float, sy: Float, px: Float, py: Float) { sk.translate(px, py); sk.scale(sx, sy); sk.translate(-px, -py) }
    fun rotate(deg: Float) { sk.rotate(deg) }
    /**
     * Rotates about (px, py) with the same translate, rotate, translate-back order.
     */
    fun rotate(deg: Float, px: Float, py: Float) { sk.translate(px, py); sk.rotate(deg); sk.translate(-px, -py) }
    /**
     * Intersects the clip with anti-aliased edges and returns true whatever clip results.
     */
    fun clipRect(l: Float, t: Float, r: Float, b: Float): Boolean { sk.clipRect(org.jetbrains.skia.Rect.makeLTRB(l, t, r, b), org.jetbrains.skia.ClipMode.INTERSECT, true); return true }
    fun clipRect(r: RectF): Boolean = clipRect(r.left, r.top, r.right, r.bottom)
    fun clipRect(r: Rect): Boolean = clipRect(r.left.toFloat(), r.top.toFloat(), r.right.toFloat(), r.bottom.toFloat())

    /** Fill the whole surface with [color], blended over it, respecting the current clip. */
    fun drawColor(color: Int) { org.jetbrains.skia.Paint().use { it.color = color; it.blendMode = BlendMode.SRC_OVER; sk.drawPaint(it) }; touch() }
    fun drawARGB(a: Int, r: Int, g: Int, b: Int) = drawColor(Color.argb(a, r, g, b))
    fun drawPaint(p: Paint): Unit { sk.drawPaint(p.sk()); touch() }
    fun drawPath(path: Path, p: Paint) { org.jetbrains.skia.PathBuilder().use { skPath ->
            skPath.setFillType(when (path.fillType) {
                Path.FillType.EVEN_ODD -> org.jetbrains.skia.PathFillMode.EVEN_ODD
                Path.FillType.INVERSE_WINDING -> org.jetbrains.skia.PathFillMode.INVERSE_WINDING
                Path.FillType.INVERSE_EVEN_ODD -> org.jetbrains.skia.PathFillMode.INVERSE_EVEN_ODD
                else -> org.jetbrains.skia.PathFillMode.WINDING
            })
            // k walks ops: moveTo and lineTo take 2 values, quadTo 4, cubicTo 6, close none. Kinds
            // 0,1,4 with ops 0,0,10,0 give moveTo(0,0), lineTo(10,0), close, ending at k=4.
            var k = 0
            for (o in path.kinds) when (o.toInt()) {
                0 -> { skPath.moveTo(path.ops[k].toFloat(), path.ops[k + 1].toFloat()); k += 2 }
                1 -> { skPath.lineTo(path.ops[k].toFloat(), path.ops[k + 1].toFloat()); k += 2 }
                2 -> { skPath.quadTo(path.ops[k].toFloat(), path.ops[k + 1].toFloat(), path.ops[k + 2].toFloat(), path.ops[k + 3].toFloat()); k += 4 }
                3 -> { skPath.cubicTo(path.ops[k].toFloat(), path.ops[k + 1].toFloat(), path.ops[k + 2].toFloat(), path.ops[k + 3].toFloat(), path.ops[k + 4].toFloat(), path.ops[k + 5].toFloat()); k += 6 }
                else -> skPath.closePath()
            }
            // Drawn once after the whole replay; use closes the temporary path afterwards.
            skPath.snapshot().use { sk.drawPath(it, p.sk()) }
        }; touch() }
    fun drawRect(r: RectF, p: Paint) = drawRect(r.left, r.top, r.right, r.bottom, p)
    fun drawRect(l: Float, t: Float, r: Float, b: Float, p: Paint): Unit { sk.drawRect(org.jetbrains.skia.Rect.makeLTRB(l, t, r, b), p.sk()); touch() }
    fun drawRoundRect(r: RectF, rx: Float, ry: Float, p: Paint) = drawRoundRect(r.left, r.top, r.right, r.bottom, rx, ry, p)
    fun drawRoundRect(l: Float, t: Float, r: Float, b: Float, rx: Float, ry: Float, p: Paint): Unit { sk.drawRRect(RRect.makeLTRB(l, t, r, b, rx, ry), p.sk()); touch() }
    fun drawOval(r: RectF, p: Paint) = drawOval(r.left, r.top, r.right, r.bottom, p)
    fun drawOval(l: Float, t: Float, r: Float, b: Float, p: Paint): Unit { sk.drawOval(org.jetbrains.skia.Rect.makeLTRB(l, t, r, b), p.sk()); touch() }
    fun drawCircle(cx: Float, cy: Float, r: Float, p: Paint): Unit { sk.drawCircle(cx, cy, r, p.sk()); touch() }
    fun drawLine(x1: Float, y1: Float, x2: Float, y2: Float, p: Paint): Unit { sk.drawLine(x1, y1, x2, y2, p.sk()); touch() }
    fun drawText(s: String, x: Float, y: Float, p: Paint): Unit { p.draw(sk, s, x, y); touch() }
    /**
     * start is inclusive and end exclusive, as in substring, which throws on out-of-range indices.
     */
    fun drawText(s: String, start: Int, end: Int, x: Float, y: Float, p: Paint) = drawText(s.substring(start, end), x, y, p)

    /** Blit [bmp] into [dst] (src region optional). Uses linear filtering unless the paint turns filtering off. */
    fun drawBitmap(bmp: Bitmap, src: Rect?, dst: RectF, p: Paint?) {
        // The bitmap's retained image, rebuilt here if dirty; it is not closed because the bitmap
        // owns it.
        val img = bmp.image()
        // A null src samples the whole image.
        val s = src?.let { org.jetbrains.skia.Rect.makeLTRB(it.left.toFloat(), it.top.toFloat(), it.right.toFloat(), it.bottom.toFloat()) }
            ?: org.jetbrains.skia.Rect.makeWH(img.width.toFloat(), img.height.toFloat())
        // Linear filtering applies when there is no paint or its filter flag is set.
        val sampling = if (p != null && !p.isFilterBitmap) SamplingMode.DEFAULT else SamplingMode.LINEAR
        // Only alpha is set, taken from the paint or 255, so it fades the image; the strict flag
        // keeps sampling inside s.
        org.jetbrains.skia.Paint().use { sp -> sp.color = ((p?.alpha ?: 255) shl 24); sk.drawImageRect(img, s, dst.sk(), sampling, sp, true) }
        touch()
    }

    /**
     * Draws at natural size: a 20x30 bitmap at (5, 10) fills 5,10 to 25,40.
     */
    fun drawBitmap(bmp: Bitmap, left: Float, top: Float, p: Paint?) =
        drawBitmap(bmp, null, RectF(left, top, left + bmp.width, top + bmp.height), p)
}
