/*
 * The projects tab's two dialogs. A non-null project both opens a dialog and names the project it
 * acts on; the caller clears it to close. The rename field's text lives with the caller.
 */
package com.dorletro.metro.ui.home

import androidx.compose.runtime.Composable
import com.dorletro.metro.data.ProjectMeta
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Dialog
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.theme.B3Colors

/** 重命名 / 删除确认对话框 */
@Composable
fun HomeDialogs(
    c: B3Colors,
    rename: ProjectMeta?, newName: String, onNewName: (String) -> Unit,
    onRename: () -> Unit, onRenameDismiss: () -> Unit,
    confirmDel: ProjectMeta?, onDelete: () -> Unit, onDeleteDismiss: () -> Unit,
) {
    // A blank or whitespace-only entry falls back to the project's existing name (renameProject).
    B3Dialog(rename != null, tr("重命名"), onRenameDismiss, onConfirm = onRename) {
        B3Field(newName, onValueChange = onNewName, placeholder = tr("名称")) }

    // The target is read when confirm is tapped.
    B3Dialog(confirmDel != null, tr("删除「{0}」？", confirmDel?.name ?: ""), onDeleteDismiss,
        body = tr("删除后无法恢复。"), confirm = tr("删除"), destructive = true, onConfirm = onDelete)
}
