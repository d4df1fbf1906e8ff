/*
 * Renders a chip row that picks which stop the strip marks as current: a leading chip clears the
 * mark, then one chip per stop in the order chosen by cfg.reverse.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.StripConfig
import com.dorletro.metro.ui.components.B3Chip
import com.dorletro.metro.ui.components.ChipRow
import com.dorletro.metro.ui.tr

class StripChipRows(
    private val cfg: StripConfig,
    private val ps: ProjectState,
    private val project: Project,
    private val line: Line
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        ChipRow(content = {
            B3Chip(tr("不标注"), cfg.current.isBlank()) {
                ps.stripScreenUpd { s -> s.copy(current = "") }
            }
            Net.stops(project, line, cfg.reverse).forEach { st ->
                B3Chip(st.station.name.main, st.station.id == cfg.current) {
                    ps.stripScreenUpd { s -> s.copy(current = st.station.id) }
                }
            }
        })
    }
}
