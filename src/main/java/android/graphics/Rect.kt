/*
 * An integer rectangle given by its four edges, filled in by Paint.getTextBounds.
 */
package android.graphics

/** android.graphics.Rect - left/top/right/bottom in whole pixels. */
class Rect(var left: Int, var top: Int, var right: Int, var bottom: Int) {
    constructor() : this(0, 0, 0, 0)

    fun width() = right - left
    fun height() = bottom - top
    fun set(l: Int, t: Int, r: Int, b: Int) { left = l; top = t; right = r; bottom = b }
}
