/*
 * Draws the export-range picker. A three-way option grid writes an index into rangeState, and that
 * index picks the control below it: a 3–60 second slider for 0, a 1–30 station stepper for 1, or a
 * fixed caption otherwise. Every edit goes straight into the state holders passed in, so the
 * caller owns the values and sees changes on recomposition. A closing caption reports plan.size
 * and est rounded to whole seconds.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.SimSettings
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.StepGrid
import com.dorletro.metro.ui.components.StepItem
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr
import kotlin.math.roundToInt

// 导出时段（三选一）
@Composable
internal fun ColumnScope.VideoExportSheetRangeOptions(
    c: B3Colors,
    plan: List<SimSettings>,
    est: Float,
    rangeState: MutableState<Int>,
    secsState: MutableFloatState,
    stationsState: MutableState<Int>,
    audioState: MutableState<Boolean>
) {
    val rangeOptions = listOf(0 to tr("当前画面"), 1 to tr("从本站开始"), 2 to tr("全线"))
    OptionGrid(options = rangeOptions, selected = rangeState.value, columns = rangeOptions.size, onSelect = { rangeState.value = it })
    Gap(8.dp)
    when (rangeState.value) {
        // The step of 1f keeps the duration in whole seconds, and the label rounds the value, so
        // 12.6 would show as 13.
        0 -> SliderRow(tr("时长"), secsState.floatValue, 3f..60f, 1f, { tr("{0} 秒", it.roundToInt()) }, onChange = { secsState.floatValue = it })
        // Changes from the stepper are written to stationsState without further checks here, so
        // the range 1..30 is the only limit applied.
        1 -> StepGrid(listOf(StepItem(tr("站数"), stationsState.value, 1..30, { stationsState.value = it })), cols = 1)
        else -> Text(tr("从第一站发车一直播放到终点（环线跑一圈）。"), color = c.inkMuted, style = T.caption)
    }
    // The longer caption, which warns that a long announcement stretches its segment, appears only
    // when audio is on and the range is not index 0. For example, audio on with range 1 selects
    // it.
    val seg = if (audioState.value && rangeState.value != 0)
        tr("共 {0} 个阶段，约 {1} 秒；报站较长时会自动延长那一段。", plan.size, est.roundToInt())
    else tr("共 {0} 个阶段，约 {1} 秒。", plan.size, est.roundToInt())
    Text(seg, modifier = Modifier.padding(top = 8.dp), color = c.inkMuted, style = T.caption)
}
