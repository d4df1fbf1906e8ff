/*
 * Builds a color grid for three MapStyle colors. Each cell shows the current value from style and
 * sends a picked value to stylePanelUpd, with its own short key and a copy of the style that
 * changes only that one field.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.ui.components.ColorGrid
import com.dorletro.metro.ui.components.ColorItem
import com.dorletro.metro.ui.tr

/**
 * The callbacks are remembered per ps and capture only ps and the new value, never style, so
 * reusing them across recompositions cannot write back an outdated style.
 */
@Composable
internal fun ColumnScope.StylePanelColors(style: MapStyle, ps: ProjectState) {
    ColorGrid(listOf(
        ColorItem(tr("背景"), style.background, onChange = remember(ps) { { v: Long -> stylePanelUpd(ps, "bg") { it.copy(background = v) } } }),
        ColorItem(tr("线路描边"), style.casingColor, onChange = remember(ps) { { v: Long -> stylePanelUpd(ps, "cc") { it.copy(casingColor = v) } } }),
        ColorItem(tr("换乘通道"), style.transferColor, onChange = remember(ps) { { v: Long -> stylePanelUpd(ps, "tc") { it.copy(transferColor = v) } } }),
    ))
}
