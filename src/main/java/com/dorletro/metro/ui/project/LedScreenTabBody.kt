/*
 * Draws the body of one tab of the LED screen editor inside a column, picking the content by the
 * tab index. Tab 0 lists the messages, tab 1 shows the dot geometry, dot look and effect sliders,
 * and every other index shows the font, sampling and color groups. Field edits leave through `upd`
 * with a tag string, while the sub-bodies and message cards edit through `ps`. `openState` holds
 * the id of the one expanded message card, and `curState` is only read here, as an index into the
 * rendered timeline.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Defaults
import com.dorletro.metro.model.LedConfig
import com.dorletro.metro.model.LedMsg
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Sim
import com.dorletro.metro.model.Tpl
import com.dorletro.metro.render.LedRenderer
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Route
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.StepGrid
import com.dorletro.metro.ui.components.StepItem
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SliderGroup
import com.dorletro.metro.ui.components.SliderItem
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import kotlin.math.roundToInt

// `upd` applies an edit to the LED config, tagged with the kind of change.
@Composable
internal fun ColumnScope.LedScreenTabBody(
    tab: Int,
    cfg: LedConfig,
    ps: ProjectState,
    p: Project,
    c: B3Colors,
    app: AppState,
    openState: MutableState<String?>,
    curState: MutableState<Int>,
    upd: (String, (LedConfig) -> LedConfig) -> Unit,
) {
    // Any index other than 0 or 1, negative ones included, falls to the last branch.
    when (tab) {
        0 -> {
            Row(Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // The weight makes the caption take the leftover width, so the two buttons sit at
                // the row's end.
                Text(tr("按顺序轮播当前阶段的消息"), color = c.inkMuted, style = T.caption, modifier = Modifier.weight(1f))
                SmallBtn(tr("变量教程"), onClick = { app.push(Route.VarGuide) })
                Spacer(Modifier.width(8.dp))
                // The message is built before `upd` so that its id can be stored in `openState`
                // afterwards, which makes the new card open expanded.
                SmallBtn(tr("＋ 添加"), onClick = {
                    val m = LedMsg(text = "{next} {next_en}")
                    upd("") { it.copy(messages = it.messages + m) }
                    openState.value = m.id
                })
            }
            // This button shows only while the list is empty, and it replaces the list rather than
            // appending to it.
            if (cfg.messages.isEmpty()) {
                B3Button(tr("载入默认消息"), modifier = Modifier.fillMaxWidth(), kind = BtnKind.Secondary,
                    onClick = { upd("") { it.copy(messages = Defaults.ledMessages()) } })
            }
            // The timeline and the tokens are both recomputed from `ps.sim()` on every
            // recomposition.
            val items = LedRenderer.timeline(p, cfg, ps.sim())
            val tk = Sim.tokens(p, ps.sim())
            cfg.messages.forEachIndexed { i, m ->
                val playing = curState.value >= 0 && items.getOrNull(curState.value)?.msg?.id == m.id
                // The card receives the text with its template already filled from `tk`, and it
                // edits through the same `upd`.
                LedMsgCard(i, m, Tpl.fill(m.text, tk), tk, playing, openState.value == m.id,
                    toggle = { openState.value = if (openState.value == m.id) null else m.id },
                    cfg = cfg, upd = upd)
            }
        }
        1 -> {
            Group(tr("点阵尺寸")) { DotSizeBody(c, cfg, ps) }
            Group(tr("点的样子")) { DotLookBody(cfg, ps) }
            // Each slider writes a single field under its own tag. The speed label rounds the
            // value, so 37.6 shows as 38.
            SliderGroup(tr("效果"), listOf(
                SliderItem(tr("点间距"), cfg.gap, 0f..0.45f, 0.01f) { v -> upd("gap") { it.copy(gap = v) } },
                SliderItem(tr("发光"), cfg.glow, 0f..1f, 0.05f) { v -> upd("glow") { it.copy(glow = v) } },
                SliderItem(tr("熄灭点可见度"), cfg.offAlpha, 0f..0.5f, 0.01f) { v -> upd("off") { it.copy(offAlpha = v) } },
                SliderItem(tr("滚动速度"), cfg.speed, 6f..120f, 1f, fmt = { tr("{0} 点/秒", it.roundToInt()) }) { v -> upd("sp") { it.copy(speed = v) } },
            ))
        }
        else -> {
            Group(tr("字体")) { with(LedFontSection(cfg, ps, c)) { invoke() } }
            Group(tr("取样")) { LedAlignmentColumn(cfg, ps)(this) }
            Group(tr("颜色")) { LedColorColumn(cfg, ps)(this) }
        }
    }
}

/** 点阵尺寸：列数与行数，范围与 LedRenderer 的限制一致（16–512 × 7–64）。 */
@Composable
private fun ColumnScope.DotSizeBody(c: B3Colors, cfg: LedConfig, ps: ProjectState) {
    StepGrid(listOf(
        StepItem(tr("列数"), cfg.cols, 16..512) { v -> ledScreenUpd(ps, "cols") { it.copy(cols = v) } },
        StepItem(tr("行数"), cfg.rows, 7..64) { v -> ledScreenUpd(ps, "rows") { it.copy(rows = v) } },
    ), cols = 2)
}

/** 点的形状（0 圆点 / 1 方点）和调色方案（LedRenderer.paletteLabels）。 */
@Composable
private fun ColumnScope.DotLookBody(cfg: LedConfig, ps: ProjectState) {
    OptionGrid(listOf(0 to tr("圆点"), 1 to tr("方点")), cfg.dot, 2) { v -> ledScreenUpd(ps, "") { it.copy(dot = v) } }
    Gap(8.dp)
    OptionGrid(LedRenderer.paletteLabels.mapIndexed { i, l -> i to tr(l) }, cfg.palette, 2) { v -> ledScreenUpd(ps, "") { it.copy(palette = v) } }
}
