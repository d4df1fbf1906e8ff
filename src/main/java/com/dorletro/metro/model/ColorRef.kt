/*
 * Turns colour references and hex strings into ARGB Longs, formats them back as hex, and picks a
 * readable foreground colour for a background.
 */
package com.dorletro.metro.model

import kotlin.math.pow

object ColorRef {
    /**
     * The line and on colours come from the caller, and unknown references give null rather than a
     * fallback.
     */
    fun parse(ref: String, line: Long, on: Long): Long? = when {
        ref == "@none" || ref.isBlank() -> null
        ref == "@line" -> line
        ref == "@on" -> on
        ref.startsWith("#") -> hex(ref)
        else -> null
    }

    fun hex(s: String): Long? {
        val h = s.removePrefix("#")
        return try {
            when (h.length) {
                // Each digit is doubled, so #F80 becomes FF8800 and then 0xFFFF8800 with full
                // alpha.
                3 -> {
                    val r = h[0].toString().repeat(2)
                    val g = h[1].toString().repeat(2)
                    val b = h[2].toString().repeat(2)
                    (0xFF000000L) or (r + g + b).toLong(16)
                }
                6 -> (0xFF000000L) or h.toLong(16)
                // Eight digits are read as AARRGGBB, with the alpha kept as written.
                8 -> h.toLong(16)
                else -> null
            }
        } catch (e: Exception) {
            // Non-hex characters make toLong throw, and that becomes null.
            null
        }
    }

    fun toHex(c: Long): String = "#" + (c and 0xFFFFFFFFL).toString(16).padStart(8, '0').uppercase()
    
    fun rgbHex(c: Long): String = "#" + (c and 0x00FFFFFFL).toString(16).padStart(6, '0').uppercase()

    // Chooses dark or white foreground from the relative luminance of the colour.
    fun contrastOn(c: Long): Long {
        fun linearize(v: Double): Double = if (v <= 0.03928) v / 12.92 else ((v + 0.055) / 1.055).pow(2.4)
        val r = ((c shr 16) and 0xFF).toDouble() / 255
        val g = ((c shr 8) and 0xFF).toDouble() / 255
        val b = (c and 0xFF).toDouble() / 255
        val l = 0.2126 * linearize(r) + 0.7152 * linearize(g) + 0.0722 * linearize(b)
        return if (l > 0.45) 0xFF1A1A1AL else 0xFFFFFFFFL
    }
}
