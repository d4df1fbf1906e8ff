package com.dorletro.metro.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Semantic palette, organised by role (surface/ink/accent). The concrete day and night sets live
 * in [B3Palette].
 */
@Immutable
data class B3Colors(
    val night: Boolean,
    val surface: Color,
    val raised: Color,
    val line: Color,
    val lineStrong: Color,
    val ink: Color,
    val inkMuted: Color,
    val action: Color,
    val onAction: Color,
    val dockSelected: Color,
    val onDockSelected: Color,
    val accentSoft: Color,
    val cast: Color,
    val brand: Color,
    val onBrand: Color,
    val lit: Color,
    val glass: Color,
    val alert: Color,
)
