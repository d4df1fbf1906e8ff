/*
 * Renders the loop and hidden switches for a line, each driven by the line's current flag value.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Line
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid

/** Loop and hidden switches for a line. */
@Composable
internal fun ColumnScope.LineToggleGroup(ps: ProjectState, line: Line) {
    // Each callback gets the new value v and copies the line with only that one flag changed, so
    // other fields are kept, then hands the copy to linePanelUpd.
    ToggleGrid(listOf(Toggle(tr("环线"), line.loop) { v -> linePanelUpd(ps, line) { it.copy(loop = v) } },
        Toggle(tr("隐藏这条线"), line.hidden) { v -> linePanelUpd(ps, line) { it.copy(hidden = v) } }))
}
