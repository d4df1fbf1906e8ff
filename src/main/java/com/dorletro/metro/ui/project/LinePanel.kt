/*
 * Builds the editing panel for a single metro line. Two top buttons continue drawing the line or
 * reverse its direction. Below them, tabs show basic settings, line shape, numbering and a
 * per-node list. Every change goes through ps.edit or linePanelUpd with a copy of the line, so the
 * panel only reads l and redraws from the updated project state. The node tab keeps one remembered
 * index so that at most one node card is expanded at a time.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Routing
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.FoldCard
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SettingTabs
import com.dorletro.metro.ui.components.SliderGroup
import com.dorletro.metro.ui.components.SliderItem
import com.dorletro.metro.ui.components.toColor
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

// Controls for editing one metro line, with its settings tabs.
@Composable
internal fun LinePanel(
    ps: ProjectState,
    l: Line,
    onContinue: () -> Unit,
    close: () -> Unit,
) {
    // The project snapshot, used below to look up stations and their numbers for the node list.
    val p = ps.p
    val c = B3.c
    // The group editors take a nullable key; a null key means no merging.
    val lineUpd = { s: ProjectState, ln: Line, k: String?, f: (Line) -> Line -> linePanelUpd(s, ln, k ?: "", f) }

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        B3Button(
            tr("继续画这条线"),
            Modifier.weight(1f),
            compact = true,
        ) { onContinue() }
        B3Button(
            tr("反转方向"),
            Modifier.weight(1f),
            kind = BtnKind.Secondary,
            compact = true,
        ) {
            // Reverses the node order, leaving the stations and bends on each node unchanged. The
            // minutes move one node along, so each still times the segment it timed before.
            linePanelUpd(ps, l) {
                val ns = it.nodes.reversed()
                it.copy(nodes = ns.mapIndexed { k, n -> n.copy(minutes = ns[(k + 1) % ns.size].minutes) })
            }
        }
    }
    SettingTabs(
        listOf(tr("基本"), tr("线形"), tr("站号"), tr("站点")),
        "line",
    ) { tab ->
        when (tab) {
            0 -> {
                Group(tr("线路名")) {
                    with(LinePanelContent(l, ps)) { Content() }
                }
                Group(tr("线路字母（站号前缀）")) {
                    LineCodeGroup(l, ps, lineUpd)
                }
                Group(tr("颜色")) {
                    LineColorsGroup(l, ps, lineUpd)
                }
                Group(tr("列车种别（LCD / 报站）")) {
                    LineTypeGroup(ps, l)
                }
                Group(null) {
                    LineToggleGroup(ps, l)
                }
                Gap(6.dp)
                B3Button(
                    tr("删除线路"),
                    Modifier.fillMaxWidth(),
                    kind = BtnKind.Danger
                ) {
                    // Drops every line whose id matches this one. The panel is then closed because
                    // l no longer exists in the project.
                    ps.edit { it.copy(lines = it.lines.filter { x -> x.id != l.id }) }
                    close()
                }
            }

            1 -> {
                Group(tr("样式")) {
                    LineStyleGroup(ps, l)
                }
                Group(tr("走线")) {
                    LineRoutingGroup(ps, l)
                }
                // The slider list is rebuilt on every recomposition. Each slider passes
                // linePanelUpd a key made from the field and the line id, while the reverse button
                // passes none.
                val items = mutableListOf<SliderItem>()
                items += SliderItem(
                    tr("线宽"), l.width, 2f..40f, 0.5f
                ) { v ->
                    linePanelUpd(
                        ps,
                        l,
                        "w-${l.id}"
                    ) { it.copy(width = v) }
                }
                // The corner-radius slider is left out for CURVE routing. Switching routing in the
                // group above adds or removes it on the next redraw.
                if (l.routing != Routing.CURVE)
                    items += SliderItem(
                        tr("拐角圆角"),
                        l.corner,
                        0f..120f,
                        1f
                    ) { v ->
                        linePanelUpd(
                            ps,
                            l,
                            "cr-${l.id}"
                        ) {
                            it.copy(
                                corner = v
                            )
                        }
                    }
                // The offset range is symmetric around zero, so the line can shift to either side
                // of its path in 0.5 steps.
                items += SliderItem(
                    tr("平行偏移"), l.offset, -40f..40f, 0.5f
                ) { v ->
                    linePanelUpd(
                        ps,
                        l,
                        "off-${l.id}"
                    ) {
                        it.copy(
                            offset = v
                        )
                    }
                }
                SliderGroup(null, items)
            }

            2 -> {
                Group(tr("编号规则")) {
                    LineNumberingGroup(l, ps, lineUpd)
                }
            }

            else -> {
                // Counts only nodes that carry a station. Bend points are excluded from the shown
                // total.
                val nStn = l.nodes.count { node -> node.station != null }
                Text(
                    tr("{0} 站 · 点一行展开走线与时间", nStn),
                    Modifier.padding(4.dp),
                    color = c.inkMuted,
                    style = T.caption
                )
                // 展开的那一站：~同一时刻只展开一个，切回站点 tab 折回
                val openIdxState = remember { mutableStateOf(-1) }
                // The value -1 means no card is open. The same state object is handed to
                // StationNodeEditor so that it can read or change which card is expanded.
                var openIdx by openIdxState

                l.nodes.forEachIndexed { i, node ->
                    val st = p.station(node.station)
                    // A station title is its number, two spaces, then its main name. If numberAt
                    // returns null, the number part is empty.
                    val title: String =
                        if (st != null) "${Net.numberAt(p, l, st.id) ?: ""}  ${st.name.main}" else tr(
                            "拐点"
                        )
                    // Looks up the label of this node's bend in BENDS. If no pair matches, the
                    // label is empty.
                    val sum: String = BENDS.firstOrNull { it.first == node.bend }?.second.orEmpty()

                    // The minutes to the next stop are shown for every station except the last one
                    // on an open line. On a loop, the last station also shows them because it
                    // leads back to the first. With 5 nodes and no loop, index 4 gets no suffix.
                    val suffix =
                        if (st != null && (i < l.nodes.size - 1 || l.loop)) tr(
                            " · 到下一站 {0} 分",
                            node.minutes
                        ) else ""
                    // Tapping the open card sets the index back to -1. Tapping another card moves
                    // the index to that card. Only station titles take the line's color.
                    FoldCard(
                        title,
                        summary = sum + suffix,
                        open = openIdx == i,
                        onToggle = { openIdx = if (openIdx == i) -1 else i },
                        dot = st?.let { l.color.toColor() },
                    ) {
                        StationNodeEditor(i, l, c, node, ps, st, openIdxState)
                    }
                }
            }
        }
    }
}
