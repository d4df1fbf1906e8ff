/*
 * Lays out a dock item's actions as an equal-width button grid, reading the enclosing
 * BoxWithConstraints width to pick the column count and chunking the actions into rows.
 */
package com.dorletro.metro.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Detail-bar body — the item's actions as button rows, 3 per row when the
 * available width is at least 440dp, otherwise 2. Short rows are padded with
 * weighted spacers so every button keeps the same width.
 */

@Composable
internal fun BoxWithConstraintsScope.DockActionGrid(item: DockItem) {
    // maxWidth comes from the BoxWithConstraintsScope receiver, so this must be called inside
    // BoxWithConstraints; for example, 440dp gives 3 columns and 439dp gives 2.
    val cols = if (maxWidth >= 440.dp) 3 else 2
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Only the last chunk can be short; for example, 5 actions at 3 columns give rows of 3 and
        // 2, while no actions draw nothing.
        item.actions.chunked(cols).forEachIndexed { idx, rowActions ->
            if (idx > 0) Gap(10.dp)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowActions.forEach { action ->
                    val onClick = remember(action) { { action.onClick() } }
                    B3Button(
                        text = action.label,
                        kind = action.kind,
                        modifier = Modifier.weight(1f),
                        onClick = onClick,
                    )
                }
                // In the 5-action example, the second row gets one weighted spacer, so its two
                // buttons match the first row's widths.
                repeat(cols - rowActions.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
