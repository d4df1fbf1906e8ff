/*
 * Stacks two chip rows separated by an 8 dp gap, with stations above and lines below. Both rows
 * are built from the same project, design and state, so they show and edit one SignDesign.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.ui.components.ChipRow
import com.dorletro.metro.ui.components.Gap

internal class SignChipsContent(
    private val project: Project,
    private val design: SignDesign,
    private val state: ProjectState,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        ChipRow {
            // Inside apply, `this` is the content object, so the ChipRow block's RowScope is named
            // explicitly to call the RowScope.invoke member extension.
            StationChipsContent(project, design, state).apply { this@ChipRow.invoke() }
        }
        Gap(8.dp)
        ChipRow {
            LineChipsContent(project, design, state).apply { this@ChipRow.invoke() }
        }
    }
}
