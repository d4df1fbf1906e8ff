/*
 * Process-wide, volatile holder for the application window's state, possibly null.
 */
package com.dorletro.metro.desktop

import androidx.compose.ui.window.WindowState

/** 应用窗口状态的共享持有者。 */
object DesktopWindow {
    @Volatile var state: WindowState? = null
}
