/*
 * Keeps one overlay's composable content in snapshot state, so replacing it recomposes whoever
 * reads it.
 */
package com.dorletro.metro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 单个覆盖层条目：持有其可组合内容。 */
class OverlayEntry internal constructor() {
  internal var content: @Composable () -> Unit by mutableStateOf({})
}
