/*
 * Renders one chip per scene label and toggles the tapped scene's index in the chosen scene list
 * of the config through the update callback.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.LcdConfig
import com.dorletro.metro.render.LcdRenderer
import com.dorletro.metro.ui.components.B3Chip

class LcdSceneChipRow(
    private val selected: List<Int>,
    private val update: (String, (LcdConfig) -> LcdConfig) -> Unit,
    private val slot: Int,
) {
    @Composable
    operator fun invoke(scope: RowScope): Unit = scope.run {
        LcdRenderer.sceneLabels.forEachIndexed { si, label ->
            val sel = si in selected
            // Keyed on the selection, so the handler is rebuilt when it changes instead of
            // toggling against a stale list.
            val onClick = remember(selected, si, update, slot) {
                {
                    // With selected [0, 2], tapping 2 gives [0] and tapping 1 gives [0, 2, 1].
                    val nl = if (si in selected) selected - si else selected + si
                    update("") { c -> c.withScenes(slot, nl) }
                }
            }
            B3Chip(label, sel, onClick = onClick)
        }
    }

    // The slot picks which of the three scene lists is replaced.
    private fun LcdConfig.withScenes(slot: Int, scenes: List<Int>): LcdConfig =
        when (slot) { 0 -> copy(scenesDepart = scenes); 1 -> copy(scenesSoon = scenes); else -> copy(scenesStop = scenes) }
}
