/*
 * Builds the icon editor's top bar from shared state. Back pops the app's screen stack, and the
 * undo stack and grid flag pass unchanged to the trailing buttons.
 */
package com.dorletro.metro.ui.home

import androidx.compose.runtime.Composable
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.TopBar

/** 图标编辑器顶栏：标题（空名时显示默认名）、返回、帮助文字和右侧按钮。 */
@Composable internal fun IconEditTopBar(
    app: AppState,
    icon: CustomIcon, onChange: (CustomIcon) -> Unit,
    undo: List<CustomIcon>, setUndo: (List<CustomIcon>) -> Unit,
    showGrid: Boolean, setShowGrid: (Boolean) -> Unit,
) {
    // ifBlank also catches whitespace-only names, so the title is never visually empty.
    TopBar(
        title = icon.name.ifBlank { tr("图标") }, onBack = { app.pop() },
        sub = tr("自动保存到图标库"),
        actions = {
            IconEditTopBarActions(onChange, undo, setUndo, showGrid, setShowGrid)
        },
    )
}
