/*
 * Shows one chip per project station; the chip whose id equals the shared state is selected, and
 * tapping a chip stores its id there.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Project
import com.dorletro.metro.ui.components.B3Chip

@Composable
fun RowScope.NewSignSheetStationChips(p: Project, stState: MutableState<String>) {
    for (s in p.stations) {
        B3Chip(s.name.main, s.id == stState.value, onClick = remember(stState, s) { { stState.value = s.id } })
    }
}
