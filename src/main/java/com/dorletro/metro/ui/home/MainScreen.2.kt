/*
 * Renders the projects tab: a centered adaptive grid whose first two full-width rows hold the
 * action buttons and PanicDiskCard, followed by one square card per entry in app.projects.list.
 * Four remembered state holders drive the overlays. Two booleans open the new-project and language
 * sheets, and two nullable ProjectMeta values pick the project the rename or delete dialog acts
 * on, with null meaning closed. Every stored change (import, create, rename, delete) runs in the
 * composition's coroutine scope, and each dialog is cleared only after its project call returns.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.data.ProjectMeta
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.rememberOpener
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Btn
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.B3Dialog
import com.dorletro.metro.ui.components.B3Input
import com.dorletro.metro.ui.components.B3Variant
import com.dorletro.metro.ui.components.LocalDockFocus
import com.dorletro.metro.ui.components.LocalWide
import com.dorletro.metro.ui.project.LanguageSheet
import com.dorletro.metro.ui.theme.B3
import kotlinx.coroutines.launch

/** 项目页：项目网格、新建项目与语言个人表面板，以及重命名/删除对话框 */
@Composable
fun ProjectsTab() {
    val app = LocalApp.current; val c = B3.c
    val scope = rememberCoroutineScope()
    val showNew = remember { mutableStateOf(false) }
    val showLang = remember { mutableStateOf(false) }
    // A non-null value both opens the rename dialog and records which project it targets; setting
    // it back to null closes the dialog.
    val rename = remember { mutableStateOf<ProjectMeta?>(null) }
    val confirmDel = remember { mutableStateOf<ProjectMeta?>(null) }

    val saver = rememberSaver()
    // The callback receives the picked file's bytes and name; the result of importJ01 is folded
    // into a single snackbar message, success showing the value it carries and failure showing the
    // error.
    val open = rememberOpener { bytes, name ->    // 导入项目
        scope.launch {
            app.snack(app.projects.importJ01(bytes, name).fold({ "已导入「$it」" }, { "导入失败：$it" }))
        }
    }

    // 词表展开时加大底部留白
    val focus = LocalDockFocus.current; val wide = LocalWide.current
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Adaptive columns fit as many cells of at least 248dp (wide) or 168dp as the width
        // allows; at the 1280dp cap with 28dp side padding, 1224dp remains, which fits four wide
        // cells (4×248 + 3×20 = 1052) but not five (1320).
        LazyVerticalGrid(columns = GridCells.Adaptive(if (wide) 248.dp else 168.dp),
            modifier = Modifier.align(Alignment.TopCenter).widthIn(max = 1280.dp).fillMaxSize(),
            contentPadding = PaddingValues(start = if (wide) 28.dp else 16.dp, end = if (wide) 28.dp else 16.dp,
                bottom = if (focus?.expanded == true) 300.dp else 120.dp),
            verticalArrangement = Arrangement.spacedBy(if (wide) 22.dp else 16.dp),
            horizontalArrangement = Arrangement.spacedBy(if (wide) 20.dp else 14.dp)) {
            // maxLineSpan makes this item fill a whole row whatever the current column count.
            item(span = { GridItemSpan(maxLineSpan) }) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    B3Button("新建项目", onClick = { showNew.value = true })
                    B3Button("语言个人表", variant = B3Variant.Secondary, onClick = { showLang.value = true })
                    B3Button("导入项目", variant = B3Variant.Secondary, onClick = { open(JList01) })
                }
            }
            item(span = { GridItemSpan(maxLineSpan) }) { PanicDiskCard() }
            // Keying by id lets each card keep its state and position when projects are added,
            // removed or reordered.
            items(app.projects.list, key = { it.id }) { p ->
                Card(Modifier.aspectRatio(1f).clickable { app.openProject(p.id) },
                    shape = RoundedCornerShape(8.dp), colors = CardDefaults.cardColors(containerColor = c.card)) {
                    // SpaceBetween pins the icon block to the top and the name and metadata block
                    // to the bottom of the square card.
                    Column(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.SpaceBetween) {
                        Column {
                            Text("⍬", fontFamily = FontFamily.Serif, fontWeight = FontWeight.Black, fontSize = 26.sp, color = c.fg)
                            B3Btn("语", small = true, accent = c.accent) { app.detectProjectLanguage(p.id) }
                        }
                        Column {
                            Text(p.name, fontWeight = FontWeight.Bold, color = c.fg, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            Text("最后编辑 ${shortDate(p.updatedAt)}", fontSize = 11.sp, color = c.sub)
                            // A project with no modeName shows a placeholder instead.
                            Text(p.modeName ?: "(未定)", fontSize = 11.sp, color = c.sub)
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                                B3Btn("重命名", small = true) { rename.value = p }
                                B3Btn("删除", small = true, variant = B3Variant.Destructive) { confirmDel.value = p }
                            }
                        }
                    }
                }
            }
        }
    }

    // Creation, the snackbar and opening run in that order inside one coroutine, so showKanal is
    // set only after the new project has been opened, and only when the sheet's second argument is
    // true.
    NewProjectSheet(showNew.value, { showNew.value = false }) { name, kanal ->
        scope.launch { val id = app.projects.createProject(name); app.snack("已创建「$name」"); app.openProject(id); if (kanal) app.showKanal = true }
    }

    // 语言个人表
    LanguageSheet(showLang.value, { showLang.value = false })

    // Keyed on rename.value, so the field resets to the selected project's current name whenever a
    // different project is chosen, and to an empty string when the dialog is closed.
    val newName = remember(rename.value) { mutableStateOf(rename.value?.name ?: "") }
    // A blank or whitespace-only entry falls back to the project's existing name. The id and name
    // are captured before launching, and the dialog closes only once renameProject has returned.
    B3Dialog(rename.value != null, tr("重命名"), { rename.value = null }, onConfirm = {
        val id = rename.value?.id; val n = newName.value.ifBlank { rename.value?.name }
        scope.launch { app.projects.renameProject(id, n); rename.value = null }
    }) {
        B3Input(newName.value, onValueChange = { newName.value = it }, placeholder = "项目名") }

    // The target id is read when confirm is tapped, and the dialog stays open until deleteProject
    // has finished.
    B3Dialog(confirmDel.value != null, tr("删除「{0}」？", confirmDel.value?.name ?: ""), { confirmDel.value = null },
        body = tr("删除后无法恢复。"), confirm = tr("删除"), danger = true, onConfirm = {
            val id = confirmDel.value?.id
            scope.launch { app.projects.deleteProject(id); confirmDel.value = null }
        })
}
