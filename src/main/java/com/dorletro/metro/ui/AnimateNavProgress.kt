/*
 * Animates back progress from its current value down to zero over 220 milliseconds.
 */
package com.dorletro.metro.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState

private suspend fun animateNavProgress(
    back: Animatable<Float, AnimationVector1D>,
    progressState: MutableFloatState,
) {
    // Snapping first makes the animation start where the gesture left off.
    back.snapTo(progressState.floatValue)
    back.animateTo(0f, tween(220))
    // The animation never writes to the state, so the state is zeroed here once it finishes.
    progressState.floatValue = 0f
}
