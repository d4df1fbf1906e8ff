/*
 * Implements Gfx on an Android Canvas by turning color ints, cap and join codes and text settings
 * into a few reused Paint objects. Canvas transforms and clips are saved together with a software
 * alpha multiplier, so save and restore must be called in pairs. Calls to alpha() compound until
 * the matching restore. Every fill, stroke and text color goes through col, which scales only the
 * alpha byte.
 */
package com.dorletro.metro.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.dorletro.metro.font.Fonts

/** android.graphics.Canvas backend. */
class AndroidGfx(val c: Canvas) : Gfx {
    private val fillP = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokeP = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textP = Paint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG)
    private val bmpP = Paint(Paint.FILTER_BITMAP_FLAG)
    private val rf = RectF()
    /**
     * Multiplier for every drawn color's alpha. Nested alpha calls multiply, so 0.5 then 0.5 gives
     * 0.25.
     */
    private var alphaFactor = 1f
    /**
     * Holds the alphaFactor in effect at each save so that restore can bring it back.
     */
    private val alphaStack = ArrayList<Float>()

    /**
     * Keeps RGB and scales only the top byte. For example, 0x80FF0000 at factor 0.5 gives alpha
     * 128*0.5=64, which is 0x40FF0000. Factors at or near 1 return the color untouched.
     */
    private fun col(c: Int): Int {
        if (alphaFactor >= .999f) return c
        val a = ((c ushr 24) * alphaFactor).toInt().coerceIn(0, 255)
        return (c and 0xFFFFFF) or (a shl 24)
    }

    override fun save() { c.save(); alphaStack.add(alphaFactor) }
    /**
     * A restore with no matching save leaves alphaFactor unchanged.
     */
    override fun restore() { c.restore(); if (alphaStack.isNotEmpty()) alphaFactor = alphaStack.removeAt(alphaStack.size - 1) }
    override fun translate(dx: Float, dy: Float) { c.translate(dx, dy) }
    override fun rotate(deg: Float, px: Float, py: Float) { c.rotate(deg, px, py) }
    override fun scale(sx: Float, sy: Float) { c.scale(sx, sy) }
    override fun clipRect(l: Float, t: Float, r: Float, b: Float) { c.clipRect(l, t, r, b) }
    override fun alpha(factor: Float) { alphaFactor *= factor }

    private fun setupStroke(color: Int, sw: Float, cap: Int, join: Int, dash: FloatArray?) {
        strokeP.color = col(color); strokeP.strokeWidth = sw
        // Cap code 0 is butt, 2 is square and anything else is round. Join codes map the same way
        // to miter, bevel and round.
        strokeP.strokeCap = when (cap) { 0 -> Paint.Cap.BUTT; 2 -> Paint.Cap.SQUARE; else -> Paint.Cap.ROUND }
        strokeP.strokeJoin = when (join) { 0 -> Paint.Join.MITER; 2 -> Paint.Join.BEVEL; else -> Paint.Join.ROUND }
        // A dash array with fewer than two entries draws a solid line.
        strokeP.pathEffect = if (dash != null && dash.size >= 2) DashPathEffect(dash, 0f) else null
    }

    override fun path(p: PathData, fill: Int?, stroke: Int?, sw: Float, cap: Int, join: Int, dash: FloatArray?, evenOdd: Boolean) {
        val ap = p.toPath()
        if (evenOdd) ap.fillType = Path.FillType.EVEN_ODD
        if (fill != null) { fillP.color = col(fill); c.drawPath(ap, fillP) }
        // The fill is drawn first so the stroke sits on top. A zero or negative width skips the
        // stroke.
        if (stroke != null && sw > 0f) { setupStroke(stroke, sw, cap, join, dash); c.drawPath(ap, strokeP) }
    }

    override fun rect(l: Float, t: Float, r: Float, b: Float, rx: Float, fill: Int?, stroke: Int?, sw: Float) {
        rf.set(l, t, r, b)
        if (fill != null) { fillP.color = col(fill); if (rx > 0f) c.drawRoundRect(rf, rx, rx, fillP) else c.drawRect(rf, fillP) }
        if (stroke != null && sw > 0f) { setupStroke(stroke, sw, 0, 0, null); if (rx > 0f) c.drawRoundRect(rf, rx, rx, strokeP) else c.drawRect(rf, strokeP) }
    }

    override fun oval(l: Float, t: Float, r: Float, b: Float, fill: Int?, stroke: Int?, sw: Float) {
        rf.set(l, t, r, b)
        if (fill != null) { fillP.color = col(fill); c.drawOval(rf, fillP) }
        // Oval outlines always use round cap and join, while rect outlines use butt and miter.
        if (stroke != null && sw > 0f) { setupStroke(stroke, sw, 1, 1, null); c.drawOval(rf, strokeP) }
    }

    override fun text(s: String, x: Float, y: Float, font: FontSpec, size: Float, color: Int,
                      align: Int, scaleX: Float, spacing: Float, halo: Int?, haloW: Float) {
        if (s.isEmpty() || size <= 0f) return
        textP.typeface = Fonts.typeface(font.key, font.weight)
        textP.textSize = size
        // Paint letterSpacing is in ems, so the pixel spacing is divided by size. For example, 2px
        // at size 20 gives 0.1.
        textP.letterSpacing = spacing / size
        textP.textScaleX = 1f
        textP.textAlign = Paint.Align.LEFT
        // measure with current (unscaled) settings incl. horizontal stretch
        val w = textP.measureText(s) * scaleX
        // Align 1 centers and 2 right-aligns. For example, a width of 100 centered at x=50 starts
        // at 0.
        val x0 = when (align) { 1 -> x - w / 2; 2 -> x - w; else -> x }
        c.save()
        c.translate(x0, y)
        if (scaleX != 1f) c.scale(scaleX, 1f)
        if (halo != null && haloW > 0f) {
            textP.style = Paint.Style.STROKE
            // The stroke straddles the glyph outline, so the width is doubled. It is divided by
            // scaleX to cancel the canvas stretch, with scaleX clamped at 0.3 to limit the result.
            textP.strokeWidth = haloW * 2f / scaleX.coerceAtLeast(.3f)
            textP.strokeJoin = Paint.Join.ROUND
            textP.color = col(halo)
            c.drawText(s, 0f, 0f, textP)
        }
        textP.style = Paint.Style.FILL
        textP.color = col(color)
        c.drawText(s, 0f, 0f, textP)
        c.restore()
    }

    override fun bitmap(bmp: Bitmap, l: Float, t: Float, r: Float, b: Float, filter: Boolean) {
        rf.set(l, t, r, b)
        bmpP.isFilterBitmap = filter
        // Bitmaps take the multiplier as paint alpha instead of passing a color through col.
        bmpP.alpha = (alphaFactor * 255).toInt()
        c.drawBitmap(bmp, null, rf, bmpP)
    }
}
