/*
 * Supplies the editor's top-bar undo and grid-toggle buttons, changing state only through the
 * caller's setters.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.SmallBtn

/** 顶栏右侧：撤销 / 网格开关。 */
@Composable internal fun RowScope.IconEditTopBarActions(
    onChange: (CustomIcon) -> Unit,
    undo: List<CustomIcon>, setUndo: (List<CustomIcon>) -> Unit,
    showGrid: Boolean, setShowGrid: (Boolean) -> Unit,
) {
    SmallBtn(tr("撤销"), enabled = undo.isNotEmpty()) {
        // Restores the newest snapshot and pops it; the button is disabled while the stack is
        // empty, so last() never throws.
        onChange(undo.last()); setUndo(undo.dropLast(1))
    }
    SmallBtn(if (showGrid) tr("网格 开") else tr("网格 关")) { setShowGrid(!showGrid) }
}
