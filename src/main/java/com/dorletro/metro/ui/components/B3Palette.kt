/*
 * A private color holder visible only in this file, holding a single cream color.
 */
package com.dorletro.metro.ui.components

import androidx.compose.ui.graphics.Color

private object B3Palette {
    val cream = Color(0xFFFFF4E2)
}
