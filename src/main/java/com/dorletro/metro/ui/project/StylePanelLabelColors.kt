/*
 * Shows color pickers for the style's label, sub-label and halo colors. Current values come from
 * the s given at construction, while edits go to ps, so a new color appears only once the caller
 * passes in the updated style.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.ui.components.ColorGrid
import com.dorletro.metro.ui.components.ColorItem
import com.dorletro.metro.ui.tr

class StylePanelLabelColors(
    private val s: MapStyle,
    private val ps: ProjectState,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        with(scope) {
            // remember(ps) keeps each onChange lambda as the same object across recompositions
            // until ps changes, so the grid does not get a new callback every time.
            ColorGrid(listOf(
                ColorItem(tr("主站名"), s.labelColor, onChange = remember(ps) { { v: Long -> updateLabelColor(ps, v) } }),
                ColorItem(tr("副站名"), s.subColor, onChange = remember(ps) { { v: Long -> updateSubColor(ps, v) } }),
                ColorItem(tr("白边"), s.haloColor, onChange = remember(ps) { { v: Long -> updateHaloColor(ps, v) } })
            ))

        }
    }

    /**
     * Each updater gives stylePanelUpd its own string key and a copy of the style with only that
     * one color field replaced.
     */
    private fun updateLabelColor(ps: ProjectState, v: Long) { stylePanelUpd(ps, "lc") { it.copy(labelColor = v) } }
    private fun updateSubColor(ps: ProjectState, v: Long) { stylePanelUpd(ps, "sc") { it.copy(subColor = v) } }
    private fun updateHaloColor(ps: ProjectState, v: Long) { stylePanelUpd(ps, "hc") { it.copy(haloColor = v) } }
}
