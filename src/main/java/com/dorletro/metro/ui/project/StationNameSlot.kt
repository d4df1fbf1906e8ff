/*
 * Shows a names editor for one station, keyed by a slot string built from its id, and writes each
 * edit back to that station.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Names
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Station

internal class StationNameSlot(
    private val st: Station,
    private val ps: ProjectState
) {
    @Composable
    fun ColumnScope.invoke() {
        NamesEditor(
            n = st.name,
            key = "st-${st.id}",
            ps = ps,
            set = remember(st) { { pr: Project, n: Names -> MapOps.updStation(pr, st.id) { it.copy(name = n) } } }
        )
    }

}
