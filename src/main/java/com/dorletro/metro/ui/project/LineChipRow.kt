/*
 * Renders one chip per project line, labelled with its main name and coloured by its colour, with
 * the current line marked selected. Clicking a chip calls upd on ps with a copy that takes that
 * line's id and an empty name.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.Project
import com.dorletro.metro.ui.components.B3Chip
import com.dorletro.metro.ui.components.toColor

internal class LineChipRow(
    private val project: Project,
    private val line: Line,
    private val ps: ProjectState,
) {
    @Composable operator fun invoke(scope: RowScope) {
        project.lines.forEach { l ->
            val name = l.name.main
            val sel = l.id == line.id
            val color = l.color.toColor()
            // Remembered per ps and chip line, so each chip keeps a stable click lambda across
            // recompositions.
            val onClick = remember(ps, l) { { ps.stripScreenUpd { it.copy(line = l.id, current = "") } } }

            B3Chip(name, sel, color = color, onClick = onClick)
        }
    }
}
