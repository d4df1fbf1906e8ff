/*
 * Chooses a heading and an editing body for whichever map item is selected or, with nothing
 * selected, for the named tool panel, then shows them either as a fixed-width side column or as a
 * bottom sheet. The caller owns both the selection and the panel name; every close path goes back
 * through setSel and setPanel, so nothing here keeps its own open flag. All edits are written
 * through ps.edit as copy-based updates of the project value. The side layout is drawn inline and
 * returns early; otherwise the same body is handed to B3Sheet.
 */
package com.dorletro.metro.ui.project

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.B3Sheet
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.SwitchRow
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

// Panel host of the map editor: picks the title and body for the current
// selection or panel name and lays them out in a bottom sheet or a side column.
@Composable
fun MapPanels(ps: ProjectState, sel: Sel?, panel: String,
              setSel: (Sel?) -> Unit, setPanel: (String) -> Unit, onContinueLine: (String) -> Unit,
              side: Boolean = false) {
    val p = ps.p
    // A station or line title falls back to a fixed translated label when the item is missing or
    // its main name is blank, so the header is never empty while one of them is selected.
    val title = when (sel) {
        is Sel.St -> p.station(sel.id)?.name?.main?.ifBlank { tr("站点") } ?: tr("站点")
        is Sel.Ln -> p.line(sel.id)?.name?.main?.ifBlank { tr("线路") } ?: tr("线路")
        is Sel.Lb -> tr("文字标注"); is Sel.Ar -> tr("区域"); is Sel.Nd -> tr("拐点")
        is Sel.Tr -> tr("换乘通道")
        // Any other panel name, including the empty string, yields a blank title.
        null -> when (panel) { "lines" -> tr("线路"); "style" -> tr("样式与显示"); "export" -> tr("导入与导出"); else -> "" }
    }
    // Built once as a lambda so both layouts render the identical body; if a selected id no longer
    // resolves, let skips and the body stays empty instead of failing.
    val panelBody: @Composable ColumnScope.() -> Unit = {
        when (sel) {
            is Sel.St -> p.station(sel.id)?.let { s -> StationPanel(ps, s, { setSel(null) }) }
            is Sel.Ln -> p.line(sel.id)?.let { l -> LinePanel(ps, l, { onContinueLine(l.id) }, { setSel(null) }) }
            is Sel.Lb -> p.labels.find { it.id == sel.id }?.let { l -> LabelPanel(ps, l, { setSel(null) }) }
            is Sel.Ar -> p.areas.find { it.id == sel.id }?.let { a -> AreaPanel(ps, a, { setSel(null) }) }
            is Sel.Nd -> NodePanel(ps, sel, { setSel(null) }, setSel)
            is Sel.Tr -> p.transfers.find { it.id == sel.id }?.let { transfer ->
                SwitchRow(tr("步行通道（虚线）"), transfer.walk, onChange = { v ->
                    ps.edit { q -> q.copy(transfers = q.transfers.map { if (it.id == transfer.id) it.copy(walk = v) else it }) }
                })
                Gap(12.dp)
                // Deleting filters the transfer out by id and then clears the selection, so the
                // panel never keeps pointing at a removed transfer; the switch above likewise
                // rewrites only the matching transfer.
                B3Button(tr("删除换乘通道"), modifier = Modifier.fillMaxWidth(), kind = BtnKind.Danger,
                    onClick = { ps.edit { q -> q.copy(transfers = q.transfers.filter { it.id != transfer.id }) }; setSel(null) })
            }
            // Picking a line clears the panel name before selecting it, so the title and body
            // switch to that line's editor; a panel name with no branch renders nothing.
            null -> when (panel) {
                "lines" -> LinesPanel(ps, { setPanel(""); setSel(Sel.Ln(it)) }, onContinueLine)
                "style" -> StylePanel(ps)
                "export" -> ExportPanel(ps)
            }
        }
    }
    // Open when either an item is selected or a panel name is set; done resets both, so one action
    // closes whatever is showing.
    val open = sel != null || panel.isNotEmpty()
    val done: () -> Unit = { setSel(null); setPanel("") }
    if (side) {
        // Back is intercepted only while open, so it closes the column first; once closed, back
        // falls through to outer handlers.
        if (open) BackHandler(enabled = true, onBack = done)
        val c = B3.c
        val shape = RoundedCornerShape(24.dp)
        // Clipping before background and border keeps the fill and outline inside the 24 dp
        // rounded shape, and the system-bar padding keeps the column clear of the status and
        // navigation bars.
        Column(modifier = Modifier
            .width(400.dp).fillMaxHeight()
            .statusBarsPadding().navigationBarsPadding()
            .padding(top = 10.dp, end = 14.dp, bottom = 14.dp)
            .clip(shape).background(c.raised).border(1.dp, c.line, shape)) {
            Row(Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(start = 20.dp, end = 12.dp, top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(title, style = T.h3, modifier = Modifier.weight(1f),
                    color = c.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
                SmallBtn(tr("完成"), onClick = done)
            }
            // Only this inner column scrolls, taking the height left below the header through
            // weight, so the title and the done button stay fixed.
            Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = 24.dp)) {
                panelBody()
            }
        }
        // Returning here keeps the side layout from also emitting the bottom sheet.
        return
    }
    // In sheet mode open drives visibility, and dismissing the sheet runs the same done reset as
    // the header button.
    B3Sheet(visible = open, onDismiss = done, heightFraction = 0.58f, title = title,
        action = { SmallBtn(tr("完成"), onClick = done) }, content = panelBody)
}
