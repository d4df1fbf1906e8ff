/*
 * Fixed TextStyle constants, one per text role, all in lkSans, sized from 56 sp down to 12 sp;
 * only displayXl and label set letter spacing.
 */
package com.dorletro.metro.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

// Type scale, all in the app's sans family.
object T {
    /**
     * Line height equals font size, giving no extra leading; -0.02 em at 56 sp pulls letters about
     * 1.1 sp closer.
     */
    val displayXl = TextStyle(
        fontFamily = lkSans, fontWeight = FontWeight.Black,
        fontSize = 56.sp, lineHeight = 56.sp, letterSpacing = (-0.02).em,
    )
    val display = TextStyle(
        fontFamily = lkSans, fontWeight = FontWeight.Bold, // 700
        fontSize = 40.sp, lineHeight = 44.sp,
    )
    val h1 = TextStyle(
        fontFamily = lkSans, fontWeight = FontWeight.Bold,
        fontSize = 30.sp, lineHeight = 36.sp,
    )
    val h2 = TextStyle(
        fontFamily = lkSans, fontWeight = FontWeight.Bold,
        fontSize = 22.sp, lineHeight = 29.sp,
    )
    val h3 = TextStyle(
        fontFamily = lkSans, fontWeight = FontWeight.Bold,
        fontSize = 18.sp, lineHeight = 25.sp,
    )
    val bodyLg = TextStyle(
        fontFamily = lkSans, fontWeight = FontWeight.Normal, // 400
        fontSize = 16.sp, lineHeight = 27.sp,
    )
    val body = TextStyle(
        fontFamily = lkSans, fontWeight = FontWeight.Normal,
        fontSize = 15.sp, lineHeight = 24.sp,
    )
    val caption = TextStyle(
        fontFamily = lkSans, fontWeight = FontWeight.Normal,
        fontSize = 13.sp, lineHeight = 19.sp,
    )
    /**
     * 0.04 em at 12 sp spreads letters about 0.48 sp apart.
     */
    val label = TextStyle(
        fontFamily = lkSans, fontWeight = FontWeight.Bold, // 700
        fontSize = 12.sp, lineHeight = 17.sp, letterSpacing = 0.04.em,
    )
    /**
     * Same size as bodyLg but bold, with a 20 sp line height instead of 27 sp.
     */
    val button = TextStyle(
        fontFamily = lkSans, fontWeight = FontWeight.Bold,
        fontSize = 16.sp, lineHeight = 20.sp,
    )
    /**
     * Light weight at 32 sp, unlike the bold headings of similar size.
     */
    val data = TextStyle(
        fontFamily = lkSans, fontWeight = FontWeight.Light, // 300
        fontSize = 32.sp, lineHeight = 36.sp,
    )
}
