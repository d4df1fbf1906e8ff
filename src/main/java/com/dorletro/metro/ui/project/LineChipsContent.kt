/*
 * Renders one chip per project line, tinted with that line's color and marked on when its id
 * matches the design's line. A click passes a design copy carrying that line id to
 * updateSignDesign, together with the shared ProjectState.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.ui.components.B3Chip
import com.dorletro.metro.ui.components.toColor

internal class LineChipsContent(
    private val project: Project,
    private val design: SignDesign,
    private val state: ProjectState,
) {
    @Composable
    operator fun RowScope.invoke() {
        project.lines.forEach { line ->
            val on = line.id == design.line
            val name = line.name.main
            val mark = line.color.toColor()
            // Keyed on state, design and line, so the callback is rebuilt only when one of these
            // changes.
            val onClick = remember(state, design, line) {
                { updateSignDesign(state, design) { it.copy(line = line.id) } }
            }
            B3Chip(name, on, color = mark, onClick = onClick)
        }
    }
}
