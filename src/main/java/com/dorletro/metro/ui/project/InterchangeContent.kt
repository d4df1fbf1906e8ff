/*
 * Composable body for interchange styling, with a two-way mode choice followed by an interchange
 * icon picker that appears only when it applies. Both controls write back through stylePanelUpd
 * with a copied style.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.render.StationIcons
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.IconPicker
import com.dorletro.metro.ui.components.OptionGrid

internal class InterchangeContent(
    private val s: MapStyle,
    private val ps: ProjectState,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        OptionGrid(
            listOf(0 to tr("单个换乘图标"), 1 to tr("并列站号徽章")),
            s.interchangeMode, columns = 2,
        ) { v -> stylePanelUpd(ps) { it.copy(interchangeMode = v) } }
        // No separate interchange icon when numbered station icons are shown side by side
        if (s.interchangeMode == 0 || !StationIcons.isNumbered(s.stationIcon)) {
            Gap(8.dp)
            IconPicker(s.interchangeIcon, ps.p, 0xFF231F20) { v ->
                stylePanelUpd(ps) { it.copy(interchangeIcon = v) }
            }
        }
    }
}
