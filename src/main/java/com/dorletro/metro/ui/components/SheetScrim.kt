/*
 * Draws a full-screen scrim that swallows taps and reports each one through onDismiss, with a
 * darker tint on wide layouts.
 */
package com.dorletro.metro.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Dimmed backdrop behind the sheet; a tap on it dismisses the sheet. */
@Composable
internal fun AnimatedVisibilityScope.SheetScrim(wide: Boolean, onDismiss: () -> Unit) {
    // clickable needs an interaction source alongside indication = null, which suppresses the
    // ripple; it is remembered so it survives recomposition.
    val ia = remember { MutableInteractionSource() }
    // The alpha is 0.4 when wide and 0.32 otherwise.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = if (wide) 0.4f else 0.32f))
            .clickable(interactionSource = ia, indication = null) { onDismiss() }
    )
}
