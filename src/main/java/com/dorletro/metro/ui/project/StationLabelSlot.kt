/*
 * Edits how a station's name label is placed and whether it is drawn, using a direction grid and a
 * hide toggle that each write a copied station through stationPanelUpd.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.LabelDir
import com.dorletro.metro.model.Station
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid

internal class StationLabelSlot(
    private val st: Station,
    private val ps: ProjectState
) {
    @Composable
    fun ColumnScope.invoke() {
        // Picking a new label direction also clears any manual label offset.
        val onDir = remember(ps, st) { { d: LabelDir -> stationPanelUpd(ps, st) { it.copy(label = d, labelDx = 0f, labelDy = 0f) } } }
        // The grid highlights st.label, and its callback is remembered per ps and st, so a new
        // station value gets a fresh lambda.
        OptionGrid(DIRS, st.label, columns = 3, onSelect = onDir)
        Gap(8.dp)
        // Hiding changes only hideLabel, so direction and offsets stay as they were and unhiding
        // restores the earlier placement.
        val onHide = remember(ps, st) { { v: Boolean -> stationPanelUpd(ps, st) { it.copy(hideLabel = v) } } }
        ToggleGrid(listOf(Toggle(tr("隐藏站名"), st.hideLabel, onHide)), 1)
    }

}
