/*
 * Body of one node card in the line panel's node list: the bend toward the next node, the minutes
 * to the next stop, the per-line number and skip flag of a station node, and removal of the node
 * from the line, which also folds the card.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.LineNode
import com.dorletro.metro.model.Station
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.StepGrid
import com.dorletro.metro.ui.components.StepItem
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

@Composable
internal fun StationNodeEditor(i: Int, l: Line, c: B3Colors, node: LineNode, ps: ProjectState, st: Station?, openIdx: MutableState<Int>) {
    // Replaces only node i of this line; edits of one field on one node share a key.
    fun updNode(key: String, f: (LineNode) -> LineNode) =
        linePanelUpd(ps, l, key) { ln -> ln.copy(nodes = ln.nodes.mapIndexed { k, n -> if (k == i) f(n) else n }) }
    Column(Modifier.fillMaxWidth()) {
        Text(tr("到下一节点的走线"), color = c.inkMuted, style = T.label)
        Gap(4.dp)
        OptionGrid(BENDS, node.bend, 3) { v -> updNode("") { it.copy(bend = v) } }
        Gap(8.dp)
        StepGrid(listOf(StepItem(tr("到下一站（分）"), node.minutes, 0..60) { v -> updNode("min-${l.id}-$i") { it.copy(minutes = v) } }), 1)
        if (st != null) { Gap(8.dp); StationPanelNodeEditor(node, ps, l, st, i) }
        Gap(8.dp)
        B3Button(tr("从线路移除"), Modifier.fillMaxWidth(), BtnKind.Danger) {
            ps.edit { MapOps.removeNode(it, l.id, i) }; openIdx.value = -1
        }
    }
}
