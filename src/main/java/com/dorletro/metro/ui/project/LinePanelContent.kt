/*
 * Shows a names editor for one line, keyed by its id, and stores each edit by copying that line
 * with the new name.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.dorletro.metro.model.Line

internal class LinePanelContent(private val l: Line, private val ps: ProjectState) {
    @Composable
    fun ColumnScope.Content() {
        NamesEditor(l.name, "ln-${l.id}", ps) { p, n ->
            MapOps.updLine(
                p,
                l.id,
            ) { it.copy(name = n) }
        }
    }
}
