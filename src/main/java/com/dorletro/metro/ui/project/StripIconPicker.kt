/*
 * Shows an icon picker for a strip's marker, tinted with the line's color, and writes each pick
 * back through the project state.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.StripConfig
import com.dorletro.metro.ui.components.IconPicker

internal class StripIconPicker(
    private val cfg: StripConfig,
    private val project: Project,
    private val line: Line,
    private val ps: ProjectState,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Remembered per ps so IconPicker keeps the same callback across recompositions; each pick
        // copies the value stripScreenUpd hands it with only marker replaced.
        val setMarker = remember(ps) { { v: String -> ps.stripScreenUpd { it.copy(marker = v) } } }
        IconPicker(
            selected = cfg.marker,
            project = project,
            lineColor = line.color,
            onPick = setMarker,
        )
    }
}
