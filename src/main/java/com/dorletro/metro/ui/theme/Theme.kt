/*
 * Resolves a day or night palette and a reduce-motion flag in LkTheme, then hands both to
 * everything composed inside it through static composition locals. It also holds the shared LK
 * Sans font family and the easing and timing constants.
 */
package com.dorletro.metro.ui.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.dorletro.metro.R

// Live in-app colour source — set by LkTheme.
val LocalB3 = staticCompositionLocalOf { B3Palette.day }
/**
 * Outside LkTheme this reads false, so motion stays enabled by default.
 */
val LocalReduceMotion = staticCompositionLocalOf { false }

// LK Sans — the app-wide typeface.
val lkSans = FontFamily(
    Font(R.font.lksans_light,   FontWeight.Light),
    Font(R.font.lksans_regular, FontWeight.Normal),
    Font(R.font.lksans_bold,    FontWeight.Bold),
    Font(R.font.lksans_black,   FontWeight.Black),
)

// mode: 1 = day, 2 = night, anything else follows the system setting.
@Composable
fun LkTheme(mode: Int, reduceMotion: Boolean, content: @Composable () -> Unit) {
    // Any mode other than 1 or 2, such as 0, follows the system dark setting.
    val dark = when (mode) {
        1 -> false
        2 -> true
        else -> isSystemInDarkTheme()
    }
    // Because these locals are static, a change of palette or flag recomposes the whole content,
    // not only the places that read them.
    CompositionLocalProvider(
        LocalB3 provides if (dark) B3Palette.nightColors else B3Palette.day,
        LocalReduceMotion provides reduceMotion,
        content = content,
    )
}

// B3 motion tokens.
val B3Ease = CubicBezierEasing(0.3f, 0.7f, 0.2f, 1f)
const val PAGE_MS = 460
const val SHADOW_MS = 320
