/*
 * Builds the style panel's font controls; each callback passes ps and a one-field copy of MapStyle
 * to upd, which decides how the new style is stored.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.ui.components.FontGrid
import com.dorletro.metro.ui.components.FontItem
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.WeightRow
import com.dorletro.metro.ui.tr

/**
 * Font section of the style panel.
 *
 * [upd] applies a copy-transform of the map style to the given project.
 */
@Composable
fun ColumnScope.StylePanelFonts(
    s: MapStyle,
    ps: ProjectState,
    upd: (ProjectState, (MapStyle) -> MapStyle) -> Unit,
) {
    FontGrid(listOf(
        FontItem(tr("主站名"), s.labelFont) { v -> upd(ps) { it.copy(labelFont = v) } },
        FontItem(tr("副站名"), s.subFont) { v -> upd(ps) { it.copy(subFont = v) } },
    ))
    Gap(6.dp)
    // The weight row gets labelFont with labelWeight, so it reflects the main font; subFont has no
    // weight control.
    WeightRow(s.labelFont, s.labelWeight) { v -> upd(ps) { it.copy(labelWeight = v) } }
}
