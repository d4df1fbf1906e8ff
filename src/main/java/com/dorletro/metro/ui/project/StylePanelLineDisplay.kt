/*
 * Shows toggles for line casing and for area display, plus a casing-width slider that appears only
 * while casing is on. Current values are read from the constructor's s. Each edit is sent to
 * ps.stylePanelUpd as a copy of the style with one field changed.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.tr

class StylePanelLineDisplay(
    private val s: MapStyle,
    private val ps: ProjectState,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        with(scope) {
            ToggleGrid(listOf(
                Toggle(tr("线路描边"), s.casing, onChange = remember(ps) { { v: Boolean -> updateCasing(ps, v) } }),
                Toggle(tr("河海公园区域"), s.showAreas, onChange = remember(ps) { { v: Boolean -> updateShowAreas(ps, v) } })
            ))
            // Hiding the slider leaves casingWidth unchanged in the style, so turning casing back
            // on brings back the earlier width.
            if (s.casing) {
                SliderRow(tr("描边宽度"), s.casingWidth, 0.5f..12f, 0.5f, onChange = remember(ps) { { v: Float -> updateCasingWidth(ps, v) } })
            }

        }
    }

    /**
     * The two toggle updates call stylePanelUpd with no key argument, while the width update
     * passes "cw".
     */
    private fun updateCasing(ps: ProjectState, v: Boolean) { stylePanelUpd(ps) { it.copy(casing = v) } }
    private fun updateShowAreas(ps: ProjectState, v: Boolean) { stylePanelUpd(ps) { it.copy(showAreas = v) } }
    private fun updateCasingWidth(ps: ProjectState, v: Float) { stylePanelUpd(ps, "cw") { it.copy(casingWidth = v) } }
}
