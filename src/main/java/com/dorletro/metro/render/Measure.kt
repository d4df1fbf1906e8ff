/*
 * Measures text metrics for a given font spec and size with one shared Paint. paint() reconfigures
 * that Paint in place and returns it. The public measuring methods are synchronized so one
 * caller's typeface, size or spacing cannot be overwritten while another is measuring.
 */
package com.dorletro.metro.render

import android.graphics.Paint
import android.graphics.Rect
import com.dorletro.metro.font.Fonts

object Measure {
    /**
     * This one Paint is reused by every call, so its settings are whatever the most recent call
     * left.
     */
    private val sharedPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    @Synchronized
    fun paint(font: FontSpec, size: Float, spacing: Float = 0f): Paint {
        sharedPaint.typeface = Fonts.typeface(font.key, font.weight)
        sharedPaint.textSize = size
        // spacing is given in px; Paint's letterSpacing is em-based, so divide by the size.
        sharedPaint.letterSpacing = if (size > 0f) spacing / size else 0f
        sharedPaint.textScaleX = 1f
        return sharedPaint
    }

    /** Advance width of the string in px at the given size. */
    @Synchronized
    fun width(s: String, font: FontSpec, size: Float, spacing: Float = 0f): Float =
        paint(font, size, spacing).measureText(s)

    /** Distance from the font's ascent line to the alphabetic baseline. */
    @Synchronized
    fun ascent(font: FontSpec, size: Float): Float =
        -paint(font, size).getFontMetrics().ascent

    @Synchronized
    fun descent(font: FontSpec, size: Float): Float =
        paint(font, size).getFontMetrics().descent

    /** Real cap height of the face (top of capitals above the baseline), measured on "H". */
    @Synchronized
    fun capHeight(font: FontSpec, size: Float): Float {
        val r = Rect()
        paint(font, size).getTextBounds("H", 0, 1, r)
        // getTextBounds reports the glyph's top as a negative offset above the baseline, so
        // negating it gives a positive height.
        return -r.top.toFloat()
    }
}
