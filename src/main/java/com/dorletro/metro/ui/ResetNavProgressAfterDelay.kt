/*
 * Waits 40 milliseconds, then sets the shared back progress state to zero.
 */
package com.dorletro.metro.ui

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.delay

internal suspend fun resetNavProgressAfterDelay(
    progressState: MutableFloatState,
) {
    delay(40L)
    progressState.floatValue = 0f
}
