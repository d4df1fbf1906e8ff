/*
 * Composable body for the snapping section of a style panel, with grid and guide toggles followed
 * by a labelled row of line-angle choices. Each control reads its value from the MapStyle s and
 * saves by giving stylePanelUpd a copy of the style with one field changed.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid

internal class SnapOptionsContent(
    private val s: MapStyle,
    private val ps: ProjectState,
    private val c: B3Colors,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        ToggleGrid(
            listOf(
                Toggle(tr("吸附到网格"), s.snapGrid) { v -> stylePanelUpd(ps) { it.copy(snapGrid = v) } },
                Toggle(tr("对齐参考线"), s.guides) { v -> stylePanelUpd(ps) { it.copy(guides = v) } },
            ),
        )
        Gap(8.dp)
        Text(tr("连线角度吸附"), color = c.inkMuted, style = T.label)
        Gap(4.dp)
        // The choices are degrees with 0 first, and the picked integer goes straight into
        // snapAngle.
        OptionGrid(
            listOf(0 to tr("关"), 15 to "15°", 30 to "30°", 45 to "45°", 90 to "90°"),
            s.snapAngle, columns = 5,
        ) { v -> stylePanelUpd(ps) { it.copy(snapAngle = v) } }
    }
}
