/*
 * Offers six stroke styles as options in a three-column grid, with the line's current style marked
 * as selected.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.LineStyle
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.OptionGrid

/** Picker for the line's stroke style. */
@Composable
internal fun ColumnScope.LineStyleGroup(ps: ProjectState, line: Line) {
    // Each pair maps a LineStyle value to its translated label, and line.style marks the current
    // option. A pick copies the line with only style replaced and passes it through
    // linePanelUpd.
    OptionGrid(listOf(
        LineStyle.SOLID to tr("实线"), LineStyle.DOUBLE to tr("双线"),
        LineStyle.OUTLINE to tr("空心"), LineStyle.DASHED to tr("虚线"),
        LineStyle.DOTTED to tr("点线"), LineStyle.RAIL to tr("铁路纹")), line.style,
        columns = 3, onSelect = { v -> linePanelUpd(ps, line) { it.copy(style = v) } })
}
