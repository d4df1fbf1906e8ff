/*
 * Lays out the strip options: a chip row from LineChipRow, an 8 dp gap, then a
 * forward/reverse choice.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.StripConfig
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.ChipRow
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.OptionGrid

@Composable internal fun ColumnScope.StripScreenChips(cfg: StripConfig, state: ProjectState, project: Project, line: Line) {
    ChipRow { LineChipRow(project, line, state)(this) }
    Gap(8.dp)
    // cfg.reverse marks the selected pair; a tap hands upd a copy with only reverse changed.
    OptionGrid(listOf(false to tr("正向"), true to tr("反向")), cfg.reverse, columns = 2) { v -> state.stripScreenUpd { it.copy(reverse = v) } }
}
