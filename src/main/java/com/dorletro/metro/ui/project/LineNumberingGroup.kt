/*
 * Renders the numbering controls for one Line: three steppers for numberStart, numberStep and
 * numberDigits, then one toggle for numberPrefix. Every control calls upd with a null key and a
 * copy function that replaces only its own field.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Line
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.StepGrid
import com.dorletro.metro.ui.components.StepItem
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.tr

@Composable
fun ColumnScope.LineNumberingGroup(
    l: Line,
    ps: ProjectState,
    upd: (ProjectState, Line, String?, (Line) -> Line) -> Unit
) {
    val startLabel = tr("\u8d77\u59cb\u7f16\u53f7")
    val stepLabel = tr("\u6b65\u957f")
    val digitsLabel = tr("\u4f4d\u6570")
    // The ranges are start 0..999, step -5..10 (so it may be negative) and digits 1..4. Each
    // callback is remembered against ps and l, so it is rebuilt whenever either changes.
    StepGrid(
        listOf(
            StepItem(startLabel, l.numberStart, 0..999, remember(ps, l) { { v: Int -> upd(ps, l, null) { it.copy(numberStart = v) } } }),
            StepItem(stepLabel, l.numberStep, -5..10, remember(ps, l) { { v: Int -> upd(ps, l, null) { it.copy(numberStep = v) } } }),
            StepItem(digitsLabel, l.numberDigits, 1..4, remember(ps, l) { { v: Int -> upd(ps, l, null) { it.copy(numberDigits = v) } } })
        ), cols = 3
    )
    Gap(8.dp)
    ToggleGrid(
        listOf(
            Toggle(tr("\u7ad9\u53f7\u5e26\u7ebf\u8def\u5b57\u6bcd"), l.numberPrefix, remember(ps, l) { { v: Boolean -> upd(ps, l, null) { it.copy(numberPrefix = v) } } })
        ), cols = 1
    )
}
