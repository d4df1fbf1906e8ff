/*
 * A 3x3 affine matrix in Android's value order (scaleX, skewX, transX, skewY, scaleY, transY,
 * persp0, persp1, persp2). The pre* calls multiply on the right, so a later call acts on
 * coordinates before an earlier one, as nested canvas transforms do.
 */
package android.graphics

import kotlin.math.cos
import kotlin.math.sin

/** android.graphics.Matrix - the transform SvgGfx keeps per save level. */
class Matrix() {
    private val v = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

    constructor(src: Matrix) : this() { src.v.copyInto(v) }

    val isIdentity get() = v.contentEquals(floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f))

    fun getValues(out: FloatArray) { v.copyInto(out) }

    /** this = this x [a b c; d e f; 0 0 1] */
    private fun pre(a: Float, b: Float, c: Float, d: Float, e: Float, f: Float) {
        val r = v.copyOf()
        for (row in 0..2) {
            val m0 = r[row * 3]; val m1 = r[row * 3 + 1]; val m2 = r[row * 3 + 2]
            v[row * 3] = m0 * a + m1 * d
            v[row * 3 + 1] = m0 * b + m1 * e
            v[row * 3 + 2] = m0 * c + m1 * f + m2
        }
    }

    fun preTranslate(dx: Float, dy: Float) = pre(1f, 0f, dx, 0f, 1f, dy)
    fun preScale(sx: Float, sy: Float) = pre(sx, 0f, 0f, 0f, sy, 0f)
    fun preRotate(deg: Float, px: Float, py: Float) {
        val rad = Math.toRadians(deg.toDouble()); val c = cos(rad).toFloat(); val s = sin(rad).toFloat()
        pre(c, -s, px - c * px + s * py, s, c, py - s * px - c * py)
    }
}
