/*
 * A float rectangle given by its four edges, as the drawing code passes it around; sk() hands the
 * same edges to Skia.
 */
package android.graphics

/** android.graphics.RectF - left/top/right/bottom in floats. */
class RectF(var left: Float, var top: Float, var right: Float, var bottom: Float) {
    constructor() : this(0f, 0f, 0f, 0f)

    fun width() = right - left
    fun height() = bottom - top
    fun set(l: Float, t: Float, r: Float, b: Float) { left = l; top = t; right = r; bottom = b }
    /** Inclusive at the left and top edges, exclusive at the right and bottom ones. */
    fun contains(x: Float, y: Float) = left < right && top < bottom && x >= left && x < right && y >= top && y < bottom

    internal fun sk(): org.jetbrains.skia.Rect = org.jetbrains.skia.Rect.makeLTRB(left, top, right, bottom)
}
