/*
 * Builds the grid controls of the style panel: display mode, grid size and major-line interval.
 * Each control sends its new value through stylePanelUpd, which applies a copy of the map style.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.StepGrid
import com.dorletro.metro.ui.components.StepItem

// 网格：显示方式、网格大小、粗线间隔
internal class StylePanelGrid(private val style: MapStyle,private val ps: ProjectState) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        OptionGrid(listOf(0 to tr("线"), 1 to tr("点"), 2 to tr("不显示")), style.gridStyle, 3) { v ->
            stylePanelUpd(ps) { it.copy(gridStyle = v) }
        }
        // Only this slider passes the "grid" key to stylePanelUpd. Its range runs from 5 to 120.
        SliderRow(tr("网格大小"), style.grid, 5f..120f, 5f) { v ->
            stylePanelUpd(ps, "grid"){ it.copy(grid = v) }
        }
        // The major-line interval is limited to 2 through 10, so the value 4 marks every fourth
        // grid step.
        StepGrid(listOf(
            StepItem(label = tr("每几格一条粗线"), value =  style.gridMajor, range = 2..10, onChange = { v ->
                stylePanelUpd(ps){ it.copy(gridMajor = v) }
            })), 1)
    }
}
