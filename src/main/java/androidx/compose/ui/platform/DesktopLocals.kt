/*
 * Declares composition locals for the app context and the screen configuration.
 */
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Reading it without a provider throws.
 */
val LocalContext: ProvidableCompositionLocal<Context> =
    staticCompositionLocalOf<Context> { error("no context") }

/**
 * Without a provider, reads get a 430 by 900 dp screen.
 */
val LocalConfiguration: ProvidableCompositionLocal<Configuration> =
    compositionLocalOf { Configuration(screenWidthDp = 430, screenHeightDp = 900) }
