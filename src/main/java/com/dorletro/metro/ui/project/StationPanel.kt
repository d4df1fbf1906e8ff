/*
 * Compose panels for editing a map project: a names editor, choice tables for label direction and
 * bend style, and a tabbed station panel. Every change goes through ProjectState.edit as a
 * function from the current Project to a new one. The station panel reads the project once per
 * recomposition and passes it, with the station, to per-section content.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.LabelDir
import com.dorletro.metro.model.Names
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Station
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.NamesField
import com.dorletro.metro.ui.components.SettingTabs
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

@Composable
fun NamesEditor(
    n: Names, key: String, ps: ProjectState,
    labels: List<String> = listOf(tr("名称"), tr("注音"), "EN", tr("简中"), "한국어", tr("繁中")),
    set: (Project, Names) -> Project,
) {
    // The callback is remembered on ps, key and set, so it is rebuilt only when one of them
    // changes; each new Names is applied through ps.edit(key) by handing the current project to
    // set.
    NamesField(n, labels, remember(ps, key, set) { { nn: Names -> ps.edit(key) { set(it, nn) } } })
}

// Label direction choices laid out as a 3x3 grid, with AUTO in the centre.
internal val DIRS: List<Pair<LabelDir, String>>
    get() = listOf(
        LabelDir.NW to "↖", LabelDir.N to "↑", LabelDir.NE to "↗",
        LabelDir.W to "←", LabelDir.AUTO to tr("自动"), LabelDir.E to "→",
        LabelDir.SW to "↙", LabelDir.S to "↓", LabelDir.SE to "↘",
    )

/**
 * Bend-style choices, each an integer code 0 to 5 paired with its translated label.
 */
internal val BENDS: List<Pair<Int, String>>
    get() = listOf(
        0 to tr("自动"), 1 to tr("先直后斜"), 2 to tr("先斜后直"),
        3 to tr("先横后竖"), 4 to tr("先竖后横"), 5 to tr("直连"),
    )

@Composable
internal fun StationPanel(ps: ProjectState, st: Station, close: () -> Unit) {
    val p = ps.p; val c = B3.c
    // Computed once and shared by the icon section and the line tab, so both see the same list.
    val lines = Net.linesThrough(p, st.id)
    SettingTabs(listOf(tr("名称"), tr("显示"), tr("线路"), tr("位置")), "station") {
        // The index follows the order of the tab titles; index 3 and anything above fall into
        // else.
        when (it) {
            0 -> {
                Group(tr("站名（点语言切换）")) { with(StationNameSlot(st, ps)) { invoke() } }
                Group(tr("开门侧（正方向到站时）")) { with(StationDoorSideSlot(st, ps)) { invoke() } }
            }
            1 -> {
                Group(tr("站名位置"), extra = { StationResetSlot(st, ps)() }) { with(StationLabelSlot(st, ps)) { invoke() } }
                Group(tr("站点图标")) { StationPanelIconAndSliders(st, p, lines, ps) }
            }
            2 -> {
                if (lines.isEmpty()) Text(tr("这个站还没接到线路上。用「连线」工具点它即可。"), Modifier.padding(8.dp), c.inkMuted, style = T.body)
                lines.forEach { l ->
                    val idx = l.nodes.indexOfFirst { it.station == st.id }; val nd = l.nodes[idx]
                    // When numberAt gives null, the title shows the line name with an empty
                    // number.
                    Group("${l.name.main}  ${Net.numberAt(p, l, st.id) ?: ""}") { StationPanelNodeEditor(nd, ps, l, st, idx) }
                }
            }
            else -> {
                Group(tr("坐标")) { StationCoordinateFields(st, ps) }
                Group(tr("备注")) { StationNoteField(st, ps) }
                Gap(8.dp)
                // The removal runs inside ps.edit first, and only then close(), so the panel is
                // dismissed after its station is gone.
                B3Button(tr("删除站点"), Modifier.fillMaxWidth(), BtnKind.Danger) { ps.edit { op -> MapOps.removeStation(op, st.id) }; close() }
            }
        }
    }
}
