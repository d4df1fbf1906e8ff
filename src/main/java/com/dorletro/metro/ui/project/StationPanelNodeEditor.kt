/*
 * Edits one node of a line: its station number text and its skip flag. Both handlers rebuild the
 * line's node list and replace only the entry at idx. This means idx must still point to this
 * station's node in the project that edit passes in. Any value is accepted as the number, such as
 * 05 or T01.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.LineNode
import com.dorletro.metro.model.Station
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.tr

@Composable
fun ColumnScope.StationPanelNodeEditor(
    node: LineNode,
    ps: ProjectState,
    l: Line,
    st: Station,
    idx: Int,
) {
    // Number edits share the merge key "num-" plus the line id and station id. The skip toggle
    // below passes no merge key.
    B3Field(
        value = node.number,
        onValueChange = { v ->
            ps.edit(key = "num-" + l.id + "-" + st.id) { pr ->
                MapOps.updLine(pr, l.id) { ln ->
                    ln.copy(nodes = ln.nodes.mapIndexed { i, n -> if (i == idx) n.copy(number = v) else n })
                }
            }
        },
        label = tr("自动站号（可填 05、T01 等）"),
    )
    Gap(8.dp)
    ToggleGrid(listOf(
        Toggle(tr("通过不停车"), node.skip) { b ->
            ps.edit { pr -> MapOps.updLine(pr, l.id) { ln ->
                ln.copy(nodes = ln.nodes.mapIndexed { i, n -> if (i == idx) n.copy(skip = b) else n })
            } }
        },
    ), 1)
}
