/*
 * Fills the window: provides the program's Context, the window size as a Configuration and
 * whether the window is wide (900 dp, where the editors split side by side), then runs AppRoot.
 */
package com.dorletro.metro

import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.Configuration
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.AppRoot
import com.dorletro.metro.ui.components.LocalWide

internal class BoxContent(private val ctx: Context, private val activity: MainActivity) {

    @Composable
    operator fun invoke(box: BoxWithConstraintsScope) {
        CompositionLocalProvider(
            LocalContext provides ctx,
            LocalConfiguration provides Configuration(box.maxWidth.value.toInt(), box.maxHeight.value.toInt()),
            LocalWide provides (box.maxWidth >= 900.dp),
        ) { AppRoot(activity) }
    }
}
