/*
 * Supplies an animated-visibility slot's body as an object rather than a lambda. Invoking it lays
 * out a padded, full-width column. The column holds the item's detail caption when there is one,
 * then a full-width BoxWithConstraints whose content is a DockActionGrid built from the
 * same item.
 */
package com.dorletro.metro.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T

/** Content of the detail bar's animated slot: the optional detail caption above the width-dependent body. */
internal class DockDetailPanel(
        private val item: DockItem,
        private val c: B3Colors,
) {
        /**
         * The function type's receiver arrives here as the scope parameter. Nothing reads it, so
         * the content is the same at every point of the enter or exit animation.
         */
        @Composable
        operator fun invoke(scope: AnimatedVisibilityScope) {
                Column(Modifier.fillMaxWidth().padding(start = 9.dp, end = 9.dp, top = 10.dp, bottom = 14.dp)) {
                        // A null detail drops both the caption and the Gap after it, so the body
                        // starts right under the 10 dp top padding.
                        item.detail?.let {
                                Text(it, style = T.caption, color = c.inkMuted); Gap(12.dp)
                        }
                        // The body is laid out against the available width.
                        BoxWithConstraints(Modifier.fillMaxWidth()) { DockActionGrid(item) }
                }
        }
}
