/*
 * Renders one chip per project station, marked on when its id matches the design's station.
 * Clicking a chip passes a design copy with that station id to updateSignDesign, together with the
 * shared ProjectState.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.ui.components.B3Chip

internal class StationChipsContent(
    private val project: Project,
    private val design: SignDesign,
    private val state: ProjectState,
) {
    @Composable
    operator fun RowScope.invoke() {
        project.stations.forEach { station ->
            val on = station.id == design.station
            val name = station.name.main
            // Keyed on state, design and station, so each chip keeps the same click lambda across
            // recompositions until one of them changes.
            val onClick = remember(state, design, station) {
                { updateSignDesign(state, design) { it.copy(station = station.id) } }
            }
            B3Chip(name, on, onClick = onClick)
        }
    }
}
