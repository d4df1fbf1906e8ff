/*
 * Converts typed text into a float clamped to bounds, rejecting unparsable input.
 */
package com.dorletro.metro.model

/**
 * Parsea un número y lo acota a [lo, hi].
 * Devuelve null si el texto no es un número finito.
 */
fun parseNum(s: String, lo: Float = -100000f, hi: Float = 100000f): Float? {
    val v = s.trim().toFloatOrNull() ?: return null
    // toFloatOrNull accepts "NaN" and "Infinity", so they are rejected here.
    if (!v.isFinite()) return null
    // With the default bounds, "250000" becomes 100000.
    return v.coerceIn(lo, hi)
}
