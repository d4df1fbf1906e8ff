/*
 * Renders the lines panel of a project: a button that creates a line and hands its id on, then one
 * card per line in list order. Every change goes through ps.edit, which receives a project and
 * returns the updated copy. Cards offer selection by tapping, a move-earlier button and a
 * visibility toggle. A caption closes the panel.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Project
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.FlatCard
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.components.toColor
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr
import kotlin.jvm.internal.Ref

// The lines panel: a button that starts a new line, one row per line with
// reorder and visibility controls, and a hint below.
@Composable
internal fun LinesPanel(ps: ProjectState, select: (String) -> Unit, onContinue: (String) -> Unit) {
    val p = ps.p
    val c = B3.c
    // The callback is remembered per ps and onContinue, so the button gets a stable lambda until
    // either of them changes.
    val continueDraw = remember(ps, onContinue) {
        {
            // onContinue reads id.element after ps.edit returns, so it receives whatever string
            // the ref holds at that point, or the empty start value if the edit left it untouched.
            val id = Ref.ObjectRef<String>().apply { this.element = "" }
            ps.edit { project -> addNewLine(id, project) }
            onContinue(id.element)
        }
    }
    B3Button(tr("\u65b0\u5efa\u7ebf\u8def\u5e76\u5f00\u59cb\u753b"), Modifier.fillMaxWidth(), onClick = continueDraw)
    Gap(12.dp)
    if (p.lines.isEmpty()) {
        Text(
            tr("\u8fd8\u6ca1\u6709\u7ebf\u8def\u3002\u7528\u300c\u8fde\u7ebf\u300d\u5de5\u5177\u4f9d\u6b21\u70b9\u7ad9\u70b9\u5c31\u80fd\u753b\u51fa\u4e00\u6761\u3002"),
            color = c.inkMuted,
            style = T.body
        )
    }
    // The list index is the line's position in project.lines, which both the move button and its
    // enabled state depend on.
    p.lines.forEachIndexed { index, line ->
        val selectLine = remember(select, line) { { select(line.id) } }
        FlatCard(
            Modifier
                .padding(vertical = 4.dp)
                .press(
                    scale = 0.98f,
                    onClick = selectLine
                ), padding = 14.dp
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A filled circle in the line's colour shows its code in the line's text colour.
                Box(Modifier.size(34.dp).clip(CircleShape).background(line.color.toColor()), contentAlignment = Alignment.Center) {
                    Text(line.code, color = line.textColor.toColor(), style = T.label)
                }
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    // Hidden lines keep their card but their name is drawn muted.
                    Text(line.name.main, color = if (line.hidden) c.inkMuted else c.ink, style = T.body)
                    // Only nodes with a station are counted, so a line with five nodes of which
                    // three have a station shows 3.
                    Text(
                        tr("{0} 站", line.nodes.count { node -> node.station != null }) +
                                (if (line.loop) tr(" · 环线") else "") +
                                (if (line.hidden) tr(" · 已隐藏") else ""), color = c.inkMuted,
                        style = T.caption
                    )
                }
                // Keyed on index as well as ps, so a card that moves to a new position gets a
                // lambda for its new slot.
                val lineMoveEarlier = remember(ps, index) {
                    {
                        ps.edit { project ->
                            val ls = project.lines.toMutableList()
                            // Removing at index and inserting at index - 1 swaps the line with its
                            // predecessor, so moving C in [A, B, C] gives [A, C, B].
                            val x = ls.removeAt(index)
                            ls.add(index - 1, x)
                            project.copy(lines = ls)
                        }
                    }
                }
                // Disabled at index 0, so the insert at index - 1 is never asked for position -1.
                SmallBtn("↑", enabled = index > 0, onClick = lineMoveEarlier)
                Spacer(Modifier.width(4.dp))
                // The toggle finds the line by id through MapOps.updLine and flips the current
                // stored flag, not the line captured at render.
                val lineToggleHidden = remember(ps, line) {
                    { ps.edit { project -> MapOps.updLine(project, line.id) { x -> x.copy(hidden = !x.hidden) } } }
                }
                // The button label reflects the current hidden flag.
                SmallBtn(if (line.hidden) tr("显示") else tr("隐藏"), onClick = lineToggleHidden)
            }
        }
    }
    Gap(6.dp)
    Text(tr("排在后面的线路画在上层。"), color = c.inkMuted, style = T.caption)
}

/** Adds a new line to the project and stores its id in [id] for the caller to read after the edit. */
private fun addNewLine(id: Ref.ObjectRef<String>, it: Project): Project {
    val (np, l) = MapOps.newLine(it)
    id.element = l.id
    return np
}
