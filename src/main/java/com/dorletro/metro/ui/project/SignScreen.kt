/*
 * Shows a project's sign designs as a scrollable grid of cards under a top bar, with two sheets
 * layered over it. SignList reads the designs from p.signs in ProjectState and keeps two local
 * flags, newSheet and io, which decide whether each sheet is shown. Buttons set a flag to true,
 * and each sheet's dismiss callback sets it back to false. Tapping a card, or finishing
 * NewSignSheet, calls open with a string so the caller can navigate to that design.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.StickerCard
import com.dorletro.metro.ui.components.pageWidth
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import kotlin.ranges.coerceIn

@Composable
private fun SignList(ps: ProjectState, open: (String) -> Unit) {
    val c = B3.c
    val p = ps.p
    // Local state resets only when SignList leaves the composition, so a sheet stays open across
    // recompositions.
    var newSheet by remember { mutableStateOf(false) }
    var io by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize()) {
            ProjectTopBar(ps, tr("站内贴纸与标识")) { SmallBtn(tr("导入导出"), onClick = { io = true }) }
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).pageWidth(1120.dp).padding(horizontal = 16.dp).padding(bottom = 120.dp)) {
                // With designs, a compact header shows the count and a small new button. With
                // none, an intro text and a full button replace it, so the grid below is empty.
                if (p.signs.isNotEmpty()) Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(tr("{0} 张设计", p.signs.size), Modifier.weight(1f), color = c.inkMuted, style = T.label)
                    SmallBtn(tr("＋ 新建"), onClick = { newSheet = true })
                } else { Gap(24.dp); Text(tr("站名标、换乘指引、出口标识、柱贴……从模板开始，再自由修改。"), color = c.inkMuted, style = T.body); Gap(12.dp); B3Button(tr("新建贴纸"), onClick = { newSheet = true }) }
                // BoxWithConstraints supplies maxWidth, so the column count follows the real
                // content width. For example, 800dp gives 800/380 = 2.1, which becomes 2 columns.
                BoxWithConstraints(Modifier.fillMaxWidth()) {
                    // One column per 380dp of width, between 1 and 4
                    val cols = ((maxWidth / 380.dp).toInt()).coerceIn(1, 4)
                    // chunked(cols) makes rows of at most cols designs, and only the last row can
                    // be shorter.
                    Column { p.signs.chunked(cols).forEach { row -> Gap(14.dp); Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                        row.forEach { d -> StickerCard(onClick = { open(d.id) }, modifier = Modifier.weight(1f)) { with(SignCardContent(d, c, p, ps)) { invoke() } } }
                        // Weighted filler spacers keep cards in a short last row as wide as full
                        // rows. For example, 5 designs in 2 columns leave one card and one spacer
                        // in the last row.
                        repeat(cols - row.size) { Spacer(Modifier.weight(1f)) }
                    } } }
                }
            }
        }
        // Both sheets come after the Column inside the Box, so they draw on top of the list.
        NewSignSheet(ps, newSheet, { newSheet = false }, { name -> open(name) })
        // The trailing content is only a hint text.
        IOSheet(ps, io, { io = false }, "sign") { Text(tr("先打开一张贴纸，再在它的「导出」里保存 PNG / SVG 或单张设计。这里可以导入别人分享的贴纸设计。"), color = c.inkMuted, style = T.caption) }
    }
}

/** 贴纸页：未打开设计时显示列表，打开后进入编辑器（此时收起 dock）。 */
@Composable
fun SignScreen(ps: ProjectState, setDock: (Boolean) -> Unit) {
    var open by remember { mutableStateOf<String?>(null) }
    // A deleted or unknown id falls back to the list.
    val d = open?.let { id -> ps.p.signs.firstOrNull { it.id == id } }
    LaunchedEffect(d == null) { setDock(d == null) }
    if (d != null) SignEditor(ps, d) { open = null } else SignList(ps) { open = it }
}
