/*
 * Fixtures for the home-screen tests. homeApp starts a fresh data folder through Fx.start and
 * builds an AppState on it with a Default-dispatcher scope. The home extension sets the test
 * content inside the composition locals the screens read, so one composable can be shown without
 * the full app root.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import com.dorletro.metro.data.Fx
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.components.LocalOverlayHost
import com.dorletro.metro.ui.components.LocalPicker
import com.dorletro.metro.ui.components.PickerCtl
import com.dorletro.metro.ui.components.LocalWide
import com.dorletro.metro.ui.components.OverlayHost
import com.dorletro.metro.ui.components.OverlayLayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.io.File

/** A fresh data folder and an AppState on it. */
internal fun homeApp(dir: File) = AppState(Fx.start(dir), CoroutineScope(Dispatchers.Default))

/** Shows [content] with the locals AppRoot provides, sheets drawn above it. */
internal fun ComposeContentTestRule.home(app: AppState, wide: Boolean = false, content: @Composable () -> Unit) = setContent {
    // remember keeps a single OverlayHost and PickerCtl across recompositions of this block, so
    // state held by them survives. LocalWide takes the wide flag, which callers can override
    // further down.
    CompositionLocalProvider(LocalApp provides app, LocalContext provides app.ctx,
        LocalOverlayHost provides remember { OverlayHost() }, LocalPicker provides remember { PickerCtl() }, LocalWide provides wide) {
        // OverlayLayer is placed after the content in the same Box, so sheets paint on top of the
        // screen under test.
        Box(Modifier.fillMaxSize()) { content(); OverlayLayer() }
    }
}
