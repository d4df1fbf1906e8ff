/*
 * Edits a station's note in a multi-line field, passing each change straight to stationPanelUpd
 * without local text state.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Station
import com.dorletro.metro.ui.components.B3Field

@Composable
fun StationNoteField(station: Station, state: ProjectState) {
    B3Field(station.note, { v -> stationPanelUpd(state, station, "note-${station.id}") { it.copy(note = v) } }, singleLine = false)
}
