/*
 * Immutable 2D vector with arithmetic, length and normalization.
 */
package com.dorletro.metro.render

import kotlin.math.hypot

data class P(val x: Float, val y: Float) {
    operator fun plus(o: P) = P(x + o.x, y + o.y)
    operator fun minus(o: P) = P(x - o.x, y - o.y)
    operator fun times(k: Float) = P(x * k, y * k)
    fun len(): Float = hypot(x.toDouble(), y.toDouble()).toFloat()
    /**
     * Lengths under 1e-6 return the zero vector instead of dividing by a near-zero length.
     */
    fun norm(): P { val l = len(); return if (l < 1e-6f) P(0f, 0f) else P(x / l, y / l) }
}
