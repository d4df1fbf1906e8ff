/*
 * Lets the user pick one of three routing modes for a line, with the current routing marked as
 * selected.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.Routing
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.OptionGrid

/** Picker for how the line is routed between stations. */
@Composable
internal fun ColumnScope.LineRoutingGroup(ps: ProjectState, line: Line) {
    // The three options with cols = 3 share one column count. A pick copies the line with only
    // routing changed and applies it through linePanelUpd, as the other groups do.
    OptionGrid(listOf(
        Routing.OCTILINEAR to tr("45° 走线"), Routing.STRAIGHT to tr("直连"), Routing.CURVE to tr("平滑曲线")), line.routing,
        columns = 3, onSelect = { v -> linePanelUpd(ps, line) { it.copy(routing = v) } })
}
