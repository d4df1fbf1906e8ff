/*
 * Renders a font grid for the strip with two entries, the station-name font and the English font,
 * each marked with its current value from cfg.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.StripConfig
import com.dorletro.metro.ui.components.FontGrid
import com.dorletro.metro.ui.components.FontItem
import com.dorletro.metro.ui.tr

class StripFontOptions(
    private val cfg: StripConfig,
    private val ps: ProjectState
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        FontGrid(
            listOf(
                FontItem(tr("站名"), cfg.font, onChange = { ps.stripScreenUpd { s -> s.copy(font = it) } }),
                FontItem(tr("英文"), cfg.enFont, onChange = { ps.stripScreenUpd { s -> s.copy(enFont = it) } })
            )
        )
    }
}
