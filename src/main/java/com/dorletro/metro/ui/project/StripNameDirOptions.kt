/*
 * Renders an option grid for the strip's name direction with integer codes 0 to 2; cfg.nameDir
 * marks the selection, and a pick writes the chosen code back through stripScreenUpd.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.StripConfig
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.tr

class StripNameDirOptions(
    private val cfg: StripConfig,
    private val ps: ProjectState
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        OptionGrid(
            listOf(0 to tr("横排"), 1 to tr("竖排 縦書き"), 2 to tr("斜排")),
            cfg.nameDir, 3, onSelect = { v -> ps.stripScreenUpd { s -> s.copy(nameDir = v) } }
        )
    }
}
