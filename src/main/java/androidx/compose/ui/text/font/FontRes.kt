/*
 * Builds Compose fonts from numeric font ids via R.fontFile, loading the .ttf bytes from the
 * classpath, and wraps platform typefaces as font families.
 */
package androidx.compose.ui.text.font

import com.dorletro.metro.R

fun Font(resId: Int, weight: FontWeight = FontWeight.Normal, style: FontStyle = FontStyle.Normal): Font {
    // An id with no file name fails with an IllegalStateException.
    val name = R.fontFile(resId) ?: error("font $resId")
    return androidx.compose.ui.text.platform.Font(
        "res/font/$name",
        { R::class.java.classLoader
            .getResourceAsStream("font/$name.ttf")!!.use { it.readBytes() } },
        weight,
        style,
    )
}


fun FontFamily(typeface: android.graphics.Typeface): FontFamily {
    val skiaTf = androidx.compose.ui.text.platform.Typeface(typeface.sk, "lk-${typeface.sk.uniqueId}")
    return FontFamily(skiaTf)
}
