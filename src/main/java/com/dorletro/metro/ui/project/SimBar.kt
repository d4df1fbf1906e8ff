/*
 * Draws the control bar for a project's train simulation. It reads the current sim state from ps,
 * finds its line and that line's stops, and shows a title, step and play controls, a phase
 * selector, clickable stop chips and a collapsible settings panel. No control edits the sim in
 * place. Each one hands a modified copy to ps.setSim, or calls ps.step. Changes of line or
 * direction (SimBarContent) also reset the stop index to 1 and the phase to 0. The only local
 * state is the expand flag for the panel.
 */
package com.dorletro.metro.ui.project

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Sim
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.B3Chip
import com.dorletro.metro.ui.components.B3Segmented
import com.dorletro.metro.ui.components.ChipRow
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

private val LED_COLORS = listOf(0xFFFF9A1F, 0xFFFF2B1C, 0xFF2BE04A, 0xFFFFD21F, 0xFFF4F1EA, 0xFF3AA0FF)

@Composable
fun SimBar(ps: ProjectState, compact: Boolean = false) {
    val p = ps.p; val c = B3.c; val s = ps.sim(); val line = p.line(s.line)
    var more by remember { mutableStateOf(false) }
    // If the sim's line id matches no line in the project, only the hint is drawn and nothing
    // below runs.
    if (line == null) { Text(tr("先在「线路图」里画一条线路。"), Modifier.padding(16.dp), color = c.inkMuted, style = T.body); return }
    // The stops are ordered by s.reverse, so every stop index here counts in the direction of
    // travel.
    val stops = Net.stops(p, line, s.reverse)
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The title and the chip highlight below both use Sim.clampIndex, so they always
                // agree on the current stop. getOrNull gives an empty station name when the list
                // has no entry at that index.
                val st = stops.getOrNull(Sim.clampIndex(p, s))
                // s.phase picks from a three-item list, so it must stay between 0 and 2. The
                // segmented control below writes back the same indices.
                AnimatedContent(listOf(tr("次は"), tr("まもなく"), tr("停站"))[s.phase] + "  " + (st?.station?.name?.main ?: ""),
                    transitionSpec = { slideInVertically { h -> h / 2 } togetherWith slideOutVertically { h -> -h / 2 } },
                    label = "simTitle") { t -> Text(t, color = c.ink, style = T.h3, maxLines = 1, overflow = TextOverflow.Ellipsis) }
                // A loop line shows the loop label. Any other line shows the last stop of the
                // ordered list as its destination, so reversing the direction changes the caption.
                Text(((if (line.loop) tr("环线") else tr("开往 {0}", stops.lastOrNull()?.station?.name?.main ?: "")) + " · " + line.name.main),
                    color = c.inkMuted, style = T.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Spacer(Modifier.width(8.dp))
            SmallBtn(if (more) tr("收起") else tr("线路"), selected = more) { more = !more }
        }
        Gap(8.dp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            SmallBtn("◀") { ps.step(-1) }
            // phaseStart is reset to the current nanoTime on every toggle, both when play starts
            // and when it pauses.
            SmallBtn(if (ps.playing) tr("暂停") else tr("播放"), selected = ps.playing) { ps.playing = !ps.playing; ps.phaseStart = System.nanoTime() }
            SmallBtn("▶") { ps.step(1) }
            Spacer(Modifier.width(2.dp))
            // 上下文化的位置选择——直接说"发车后/将到站/停站"。
            Box(Modifier.weight(1f)) {
                B3Segmented(listOf(tr("发车后"), tr("将到站"), tr("停站")), s.phase) { ps.setSim(s.copy(phase = it), false) }
            }
        }
        Gap(8.dp)
        // 当前在哪个站：可点选任意站。
        ChipRow { stops.forEachIndexed { i, st -> B3Chip(st.station.name.main, i == Sim.clampIndex(p, s)) { ps.setSim(s.copy(index = i)) } } }
        AnimatedVisibility(visible = more, enter = expandVertically() + fadeIn(), exit = shrinkVertically() + fadeOut()) {
        Group(tr("线路与自动播放")) {
            Column {
                SimBarContent(line, p, s, ps, compact)
            }
        }
        }
    }
}
