/*
 * Picks the main screen's body from a tab index.
 */
package com.dorletro.metro.ui.home

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable

/**
 * 按 tab 序号显示对应的正文；超出的序号都显示设置页。
 */
@Composable
fun AnimatedContentScope.MainScreenTab(t: Int) {
    // Negative or out-of-range indices fall through to the settings tab.
    when (t) {
        0 -> ProjectsTab()
        1 -> IconsTab()
        2 -> FontsTab()
        else -> SettingsTab()
    }
}
