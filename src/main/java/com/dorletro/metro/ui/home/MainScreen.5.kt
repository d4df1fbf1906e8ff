/*
 * Shows a sheet for starting a new project: the user enters a name and picks a blank canvas or the
 * example city. The create button passes both back through onCreate, and the caller decides what
 * to build.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.components.B3Segmented
import com.dorletro.metro.ui.components.B3Sheet
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

// region §4 「新建项目」sheet —— 仅两个入口（名称 + 空白 / 示例城市）
@Composable
private fun NewProjectSheet(visible: Boolean, onDismiss: () -> Unit, onCreate: (name: String, example: Boolean) -> Unit) {
    // Reset the form whenever the sheet is shown or hidden
    var name by remember(visible) { mutableStateOf("") }
    // Index into the segmented labels below, so 0 is the blank canvas and 1 is the example; the
    // caption and the example flag both read it.
    var tpl by remember(visible) { mutableStateOf(0) }           // 0=空白，1=示例
    B3Sheet(visible = visible, onDismiss = onDismiss, title = tr("新建项目")) {
        B3Field(value = name, onValueChange = { name = it }, label = tr("名称"), placeholder = tr("例如：环线练习"))
        Gap(16.dp)
        Text(tr("从哪里开始"), color = B3.c.inkMuted, style = T.label)
        Gap(6.dp)
        B3Segmented(labels = listOf(tr("空白画布"), tr("示例：LK 市")), selected = tpl, onSelect = { tpl = it })
        Gap(8.dp)
        Text(
            if (tpl == 0) tr("空白画布，自己放站、连线。") else tr("四条线路、十五个站，含换乘、环线和通过站，适合先看看效果。"),
            color = B3.c.inkMuted, style = T.caption
        )
        Gap(20.dp)
        // A blank or whitespace-only name falls back to a default title chosen by template, so an
        // empty field with tpl 1 sends the example map title and example = true. This click does
        // not call onDismiss itself.
        B3Button(label = tr("创建"), modifier = Modifier.fillMaxWidth(), onClick = {
            onCreate(name.ifBlank { if (tpl == 0) tr("未命名线路图") else tr("示例：LK 市地铁") }, tpl == 1)
        })
    }
}

// endregion

private fun k(b: BtnKind) = b
