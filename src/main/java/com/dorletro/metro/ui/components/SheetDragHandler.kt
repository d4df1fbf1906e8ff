/*
 * Builds a pointer-input block that turns vertical drags into a downward offset kept in drag. Each
 * delta is added and clamped at 0, so dragging up never lifts the sheet above rest. Every update
 * launches on scope because snapTo suspends.
 */
package com.dorletro.metro.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Drags the sheet down; past 160 px on release it dismisses, otherwise it springs back. */
internal fun sheetDragHandler(
    scope: CoroutineScope,
    drag: Animatable<Float, AnimationVector1D>,
    onDismiss: () -> Unit,
): suspend PointerInputScope.() -> Unit = {
    detectVerticalDragGestures(
        onVerticalDrag    = { _, d -> scope.launch { drag.snapTo((drag.value + d).coerceAtLeast(0f)) } },
        onDragEnd         = {
            scope.launch {
                // The threshold is in raw pointer pixels: 200 dismisses, 120 springs back. After a
                // dismiss the offset snaps to 0 so the next drag starts from rest.
                if (drag.value > 160f) { onDismiss(); drag.snapTo(0f) }
                else drag.animateTo(0f, spring(stiffness = 600f))
            }
        },
    )
}
