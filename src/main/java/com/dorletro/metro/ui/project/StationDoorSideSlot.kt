/*
 * Lets the user pick a station's door side from three fixed choices and writes the pick back
 * through stationPanelUpd as a copy with only doorSide changed.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Station
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.OptionGrid

internal class StationDoorSideSlot(
    private val st: Station,
    private val ps: ProjectState
) {
    @Composable
    fun ColumnScope.invoke() {
        val onSelect = remember(ps, st) {
            { v: Int -> stationPanelUpd(ps, st) { it.copy(doorSide = v) } }
        }
        OptionGrid(
            options = listOf(0 to tr("左侧"), 1 to tr("右侧"), 2 to tr("两侧")),
            selected = st.doorSide,
            columns = 3,
            onSelect = onSelect
        )
    }

}
