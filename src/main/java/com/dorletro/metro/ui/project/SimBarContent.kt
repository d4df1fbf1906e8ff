/*
 * Builds the simulation bar controls inside a column. Every control reads the passed Line, Project
 * and SimSettings and writes back only through ProjectState: direction and auto-advance go through
 * setSim with a copied SimSettings, the announce toggle through edit on the project, and the dwell
 * sliders through live on project.sim. Nothing is held locally, so each recomposition shows
 * whatever settings the caller supplies.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.SimSettings
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Chip
import com.dorletro.metro.ui.components.B3Segmented
import com.dorletro.metro.ui.components.ChipRow
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid
import kotlin.math.roundToInt

/**
 * 仿真底栏分组内容：方向、自动前进、切换阶段时报站；
 * 非紧凑模式下再显示停站一行（发车后停留 / 即将到站停留 / 停站停留）。
 */
@Composable
fun ColumnScope.SimBarContent(
    line: Line,
    project: Project,
    settings: SimSettings,
    state: ProjectState,
    compact: Boolean,
) {
    // The chip row comes first and gets the same project, line, state and settings as the controls
    // below.
    ChipRow(content = { chipContent(project, line, state, settings) })
    Gap(8.dp)

    if (!line.loop) {
        // The first option heads to the last stop and the second to the first stop. With no stops,
        // the translated placeholders are used instead.
        val terminusB = Net.stops(project, line).lastOrNull()?.station?.name?.main ?: tr("终点")
        val terminusA = Net.stops(project, line).firstOrNull()?.station?.name?.main ?: tr("起点")
        // 切换方向时同时把两个进度字段重置为 1 和 0
        B3Segmented(
            listOf(tr("往 {0}", terminusB), tr("往 {0}", terminusA)),
            if (settings.reverse) 1 else 0,
            { state.setSim(settings.copy(reverse = it == 1, index = 1, phase = 0)) },
        )
    } else {
        // Loop lines have no termini, so fixed labels are used, and segment index 1 still means
        // reverse = true.
        B3Segmented(
            listOf(tr("外回り（正向）"), tr("内回り（反向）")),
            if (settings.reverse) 1 else 0,
            { state.setSim(settings.copy(reverse = it == 1, index = 1, phase = 0)) },
        )
    }
    Gap(8.dp)

    ToggleGrid(
        listOf(
            Toggle(tr("自动前进"), settings.auto) { state.setSim(settings.copy(auto = it), false) },
            Toggle(tr("切换阶段时报站"), project.announce.auto) {
                // This flag lives in project.announce rather than in SimSettings, so it is written
                // through edit on a copied project.
                state.edit { p -> p.copy(announce = p.announce.copy(auto = it)) }
            },
        ),
    )

    // Compact mode only hides the dwell sliders; their values stay in project.sim.
    if (!compact) {
        Gap(4.dp)
        // Each slider writes through live into project.sim. departSec spans 4 to 60 in whole
        // steps, and the other two span 3 to 40.
        SliderRow(
            label = tr("发车后停留"),
            value = settings.departSec.toFloat(),
            range = 4f..60f,
            step = 1f,
            fmt = { tr("{0} 秒", it.roundToInt()) },
        ) { state.live { p -> p.copy(sim = p.sim.copy(departSec = it)) } }
        SliderRow(
            label = tr("即将到站停留"),
            value = settings.soonSec.toFloat(),
            range = 3f..40f,
            step = 1f,
            fmt = { tr("{0} 秒", it.roundToInt()) },
        ) { state.live { p -> p.copy(sim = p.sim.copy(soonSec = it)) } }
        SliderRow(
            label = tr("停站停留"),
            value = settings.stopSec.toFloat(),
            range = 3f..40f,
            step = 1f,
            fmt = { tr("{0} 秒", it.roundToInt()) },
        ) { state.live { p -> p.copy(sim = p.sim.copy(stopSec = it)) } }
    }
}

/** 线路选择：每条线路一个标签，换线时把进度重置为 1 和 0。 */
@Composable
private fun RowScope.chipContent(project: Project, line: Line, state: ProjectState, settings: SimSettings) {
    project.lines.forEach { l ->
        B3Chip(l.name.main + if (l.loop) tr("（环）") else "", l.id == line.id) {
            state.setSim(settings.copy(line = l.id, index = 1, phase = 0), false)
        }
    }
}
