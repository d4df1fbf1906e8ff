/*
 * Fades the splash in by animating the given value to 1 over 260 milliseconds, suspending until it
 * ends.
 */
package com.dorletro.metro.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun fadeInSplash(
    fade: Animatable<Float, AnimationVector1D>,
) {
    fade.animateTo(1f, tween(260))
}
