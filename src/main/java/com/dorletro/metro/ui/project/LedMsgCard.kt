/*
 * Renders one collapsible card for editing a single LED message in an LED config. Every edit goes
 * through `upd` with a key and a function that rebuilds the whole config. Field edits find the
 * message by `id`. Move, copy and delete work on its list position `i`. Text-like fields pass a
 * key built from a letter plus the message id, and discrete choices pass an empty key.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.LedConfig
import com.dorletro.metro.model.LedMsg
import com.dorletro.metro.model.newId
import com.dorletro.metro.render.LedRenderer
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.FoldCard
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.Swatch
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.components.B3Switch
import com.dorletro.metro.ui.components.toColor
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

/**
 * Swatch palette for the message color; only the first five entries are offered for the header
 * color.
 */
private val LED_COLORS = listOf(
    0xFFDC543BL, 0xFFFFB020L, 0xFFF2E96BL, 0xFF4FB97AL, 0xFF4FB0B3L,
    0xFF4A8DD4L, 0xFF8E6CC9L, 0xFF6A625AL, 0xFFE6E0CCL, 0xFFEB4E3FL
)

/**
 * `i` must be the message's current index in the config's message list, because the move and copy
 * buttons index by it.
 */
@Composable
internal fun LedMsgCard(
    i: Int, m: LedMsg, filled: String, tk: Map<String, String>,
    playing: Boolean, open: Boolean, toggle: () -> Unit,
    cfg: LedConfig, upd: (key: String, f: (LedConfig) -> LedConfig) -> Unit
) {
    val c = B3.c
    // Applies f to this message inside the LED config.
    fun updMsg(key: String, f: (LedMsg) -> LedMsg) =
        upd(key) { config -> config.copy(messages = config.messages.map { x -> if (x.id == m.id) f(x) else x }) }
    // Phases 0 to 2 get their own labels; -1 and any other value fall through to the all-phases
    // label.
    val phaseLbl = when (m.phase) { 0 -> tr("发车后"); 1 -> tr("即将到站"); 2 -> tr("停站"); else -> tr("全部阶段") }
    // Markup tags are stripped for the one-line preview.
    val preview = filled.replace(Regex("</?[a-z#0-9A-F]*>"), "").trim()
    // The title uses `getOrElse`, so an out-of-range mode shows an empty label instead of
    // throwing. In the preview, `<red>Next</red>` becomes `Next`, and a blank result shows the
    // empty placeholder.
    FoldCard(
        "${i + 1} · ${tr(LedRenderer.modeLabels.getOrElse(m.mode) { "" })}",
        "$phaseLbl · ${preview.ifBlank { tr("（空）") }}", open, toggle, dot = m.color.toColor(), accent = playing,
        header = { B3Switch(m.on) { v -> updMsg("") { x -> x.copy(on = v) } } },
        content = {
            VarField(m.text, { v -> updMsg("t" + m.id) { x -> x.copy(text = v) } }, VarCtx(tk, true))
            Gap(8.dp)
            Text(tr("模式"), color = c.inkMuted, style = T.label); Gap(4.dp)
            OptionGrid(LedRenderer.modeLabels.mapIndexed { k, l -> k to l }, m.mode, columns = 3) { v -> updMsg("") { x -> x.copy(mode = v) } }
            Gap(8.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(tr("颜色"), color = c.inkMuted, style = T.label)
                // A swatch is marked selected only when the stored color value equals it exactly.
                LED_COLORS.forEach { col -> Swatch(col.toColor(), m.color == col, 26.dp) { updMsg("") { x -> x.copy(color = col) } } }
            }
            if (m.mode == 4) {
                // Only mode 4 adds the header fields. Modes 1 to 3 later get a dwell slider from 1
                // to 15 seconds in 0.5 steps, which shows 3.5 while `secs` is 0 or less.
                Gap(8.dp)
                B3Field(m.head, { v -> updMsg("h" + m.id) { x -> x.copy(head = v) } }, label = tr("固定头（例如「次は」「下一站」）"))
                Row(modifier = Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(tr("头部颜色"), color = c.inkMuted, style = T.label)
                    LED_COLORS.take(5).forEach { col -> Swatch(col.toColor(), m.headColor == col, 26.dp) { updMsg("") { x -> x.copy(headColor = col) } } }
                }
            }
            Gap(8.dp)
            Text(tr("显示阶段"), color = c.inkMuted, style = T.label); Gap(4.dp)
            OptionGrid(listOf(-1 to tr("全部"), 0 to tr("发车后"), 1 to tr("即将到站"), 2 to tr("停站")), m.phase, columns = 4) { v -> updMsg("") { x -> x.copy(phase = v) } }
            if (m.mode in 1..3)
                SliderRow(tr("停留"), (if (m.secs <= 0f) 3.5f else m.secs), 1f..15f, 0.5f, { v -> tr("{0} 秒", v) }) { v -> updMsg("s" + m.id) { x -> x.copy(secs = v) } }
            Gap(6.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Disabled at index 0, so `add(i - 1)` never gets -1. For example, with i = 2, [A,
                // B, C] becomes [A, C, B].
                SmallBtn(tr("上移"), enabled = i > 0) { upd("") { config -> val l = config.messages.toMutableList(); val x = l.removeAt(i); l.add(i - 1, x); config.copy(messages = l) } }
                // The copy is inserted right after the original with a new id, so later id-matched
                // edits touch only one of them.
                SmallBtn(tr("复制")) { upd("") { config -> val l = config.messages.toMutableList(); l.add(i + 1, m.copy(id = newId())); config.copy(messages = l) } }
                // Deletes by id rather than index, removing every entry that shares this id.
                SmallBtn(tr("删除")) { upd("") { config -> config.copy(messages = config.messages.filter { it.id != m.id }) } }
            }
        }
    )
}
