/*
 * Panel for a selected bend node on a line: an option grid sets the bend toward the next node, and
 * buttons turn the node into a station or delete it, each through ps.edit with a MapOps helper.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.OptionGrid

@Composable
internal fun NodePanel(ps: ProjectState, s: Sel.Nd, close: () -> Unit, select: (Sel?) -> Unit) {
    // Renders nothing if the selection's line id or node index is stale.
    val line = ps.p.line(s.line) ?: return
    val n = line.nodes.getOrNull(s.idx) ?: return
    Group(tr("属于「{0}」的拐点 · 到下一节点的走线", line.name.main)) {
        OptionGrid(BENDS, n.bend, 3, { v ->
            ps.edit { MapOps.updLine(it, line.id) { ln -> ln.copy(nodes = ln.nodes.mapIndexed { i, x -> if (i == s.idx) x.copy(bend = v) else x }) } }
        })
    }
    Row(Modifier.padding(top = 8.dp), Arrangement.spacedBy(10.dp), Alignment.Top) {
        B3Button(tr("变成站点"), Modifier.weight(1f), BtnKind.Secondary, enabled = true, onClick = {
            ps.edit { MapOps.convertNodeToStation(it, line.id, s.idx) }
            close()
            // Reads the node's station after the conversion, so it names the new station.
            select(ps.p.line(line.id)?.nodes?.getOrNull(s.idx)?.station?.let { Sel.St(it) })
        })
        // Deleting invalidates the node index, so selection falls back to the owning line.
        B3Button(tr("删除拐点"), Modifier.weight(1f), BtnKind.Danger, enabled = true, onClick = { ps.edit { MapOps.removeNode(it, line.id, s.idx) }; close(); select(Sel.Ln(line.id)) })
    }
}
