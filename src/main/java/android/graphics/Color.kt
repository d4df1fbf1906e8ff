/*
 * Packs and unpacks 0xAARRGGBB colour ints.
 */
package android.graphics

/** android.graphics.Color - channel helpers for ARGB ints. */
object Color {
    fun alpha(c: Int) = c ushr 24
    fun red(c: Int) = (c shr 16) and 0xFF
    fun green(c: Int) = (c shr 8) and 0xFF
    fun blue(c: Int) = c and 0xFF
    fun argb(a: Int, r: Int, g: Int, b: Int) = (a shl 24) or (r shl 16) or (g shl 8) or b
}
