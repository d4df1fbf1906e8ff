/*
 * Shows the station icon picker and saves the chosen icon into the style through stylePanelUpd.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.ui.components.IconPicker

internal class StationIconContent(
    private val s: MapStyle,
    private val ps: ProjectState,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        // Previews are tinted with the first line's colour, or a fixed colour when the project has
        // no lines.
        IconPicker(s.stationIcon, ps.p, ps.p.lines.firstOrNull()?.color ?: 0xFF0079C2) { v ->
            stylePanelUpd(ps) { it.copy(stationIcon = v) }
        }
    }
}
