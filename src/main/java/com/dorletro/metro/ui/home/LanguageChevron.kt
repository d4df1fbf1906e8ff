/*
 * Draws the › chevron for the language group in muted ink with the h3 text style.
 */
package com.dorletro.metro.ui.home

import androidx.compose.runtime.Composable

import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T

/** 「语言」分组里的 › 箭头(纯渲染,无状态) */
@Composable
internal fun LanguageChevron(c: B3Colors) {
    Text("›", color = c.inkMuted, style = T.h3)
}
