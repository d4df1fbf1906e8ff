/*
 * Draws the chevron at -90° plus the current turn, so a turn of 0 gives -90° and a turn of 90
 * gives 0°.
 */
package com.dorletro.metro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

/** Chevron slot content: the chevron turned by the animated [turn], offset by -90°. */
internal class DockDetailChevronContent(private val turn: State<Float>) : @Composable (Color) -> Unit {
        /**
         * Reading turn.value during composition subscribes to the State, so each animated change
         * of the turn recomposes the chevron.
         */
        @Composable
        override fun invoke(color: Color) = Chevron(color, -90f + turn.value)
}
