/*
 * Shows two colour pickers, one for a line's color and one for its textColor. Picking a line
 * colour also sets textColor to ColorRef.contrastOn of the new value, which overwrites any text
 * colour chosen earlier. Picking a text colour changes only textColor.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.ColorRef
import com.dorletro.metro.model.Line
import com.dorletro.metro.ui.components.ColorGrid
import com.dorletro.metro.ui.components.ColorItem
import com.dorletro.metro.ui.tr

@Composable
fun ColumnScope.LineColorsGroup(
    l: Line,
    ps: ProjectState,
    upd: (ProjectState, Line, String?, (Line) -> Line) -> Unit
) {
    val colorLabel = tr("\u7ebf\u8def\u8272")
    val textColorLabel = tr("\u5fbd\u7ae0\u6587\u5b57")
    // Each callback passes a key of "color-" or "tc-" plus l.id and is remembered against ps and
    // l. The grid lays the two items side by side.
    ColorGrid(
        listOf(
            ColorItem(colorLabel, l.color, onChange = remember(ps, l) { { v: Long -> upd(ps, l, "color-" + l.id) { it.copy(color = v, textColor = ColorRef.contrastOn(v)) } } }),
            ColorItem(textColorLabel, l.textColor, onChange = remember(ps, l) { { v: Long -> upd(ps, l, "tc-" + l.id) { it.copy(textColor = v) } } })
        ), cols = 2
    )
}
