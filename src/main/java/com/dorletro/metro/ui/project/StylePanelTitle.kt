/*
 * Lays out the title controls of the style panel in a fixed order: a one-column legend toggle, a
 * gap, the title text field, a size slider and a two-column title color grid. Each control reads
 * its value from style and writes back through stylePanelUpd with a copy of MapStyle that changes
 * one field.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.components.ColorGrid
import com.dorletro.metro.ui.components.ColorItem
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.tr

@Composable
internal fun ColumnScope.StylePanelTitle(style: MapStyle, ps: ProjectState) {
    // Unlike the other controls, the toggle passes no key, so stylePanelUpd runs with its default
    // key argument.
    ToggleGrid(listOf(
        Toggle(tr("显示图例（可在画布上拖动）"), style.showLegend, remember(ps) { { v: Boolean -> stylePanelUpd(ps, transform = { it.copy(showLegend = v) }) } }),
    ), 1)
    Gap(8.dp)
    // Like the other callbacks, this lambda is cached per ps, so the field keeps the same handler
    // instance while ps is unchanged.
    B3Field(style.title, onValueChange = remember(ps) { { v: String -> stylePanelUpd(ps, "title") { it.copy(title = v) } } }, placeholder = tr("标题"))
    SliderRow(tr("标题字号"), style.titleSize, 12f..120f, 1f, onChange = remember(ps) { { v: Float -> stylePanelUpd(ps, "tsz") { it.copy(titleSize = v) } } })
    ColorGrid(listOf(
        ColorItem(tr("标题颜色"), style.titleColor, onChange = remember(ps) { { v: Long -> stylePanelUpd(ps, "tcl") { it.copy(titleColor = v) } } }),
    ), 2)
}
