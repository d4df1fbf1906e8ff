/*
 * Supplies the sign editor's top-bar buttons for undo, a grid toggle and export, each acting on
 * state passed in by the caller.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.tr

@Composable
fun RowScope.SignEditorTopBarButtons(ps: ProjectState, showGridState: MutableState<Boolean>, ioState: MutableState<Boolean>) {
    // Undo is disabled whenever ps.canUndo is false.
    SmallBtn(tr("撤销"), enabled = ps.canUndo, onClick = remember(ps) { { ps.undo() } })
    // The label is read from the flag on each recomposition, so it changes with every tap.
    SmallBtn(if (showGridState.value) tr("网格 开") else tr("网格 关"), onClick = remember { { showGridState.value = !showGridState.value } })
    SmallBtn(tr("导出"), onClick = remember { { ioState.value = true } })
}
