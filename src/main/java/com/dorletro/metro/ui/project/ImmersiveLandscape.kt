/*
 * Keeps the desktop window in fullscreen while this composable is composed, and restores its
 * earlier placement when it is disposed.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.window.WindowPlacement

import com.dorletro.metro.desktop.DesktopWindow

/**
 * 桌面端沉浸式：进入时将桌面窗口切换为全屏，退出时恢复原来的窗口状态。
 */
@Composable
fun ImmersiveLandscape() {
    DisposableEffect(Unit) {
        val st = DesktopWindow.state
        val old = st?.placement
        st?.placement = WindowPlacement.Fullscreen
        onDispose {
            // The placement is restored only if a window state and its old placement were both
            // captured on entry.
            if (st != null && old != null) st.placement = old
        }
    }
}
