/*
 * Shows the settings panel for one sign design, picking a section by tab index: general, size and
 * background, or layers. Size edits go through the caller's updD callback with a copy transform,
 * while name, site, background and layers use their own editors.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SliderGroup
import com.dorletro.metro.ui.components.SliderItem
import com.dorletro.metro.ui.tr

@Composable
fun ColumnScope.SignEditorTabContent(
    tab: Int, d: SignDesign, ps: ProjectState, p: Project,
    confirmDel: MutableState<Boolean>, sel: MutableState<String?>,
    updD: (ProjectState, SignDesign, String, (SignDesign) -> SignDesign) -> Unit
) {
    when (tab) {
        0 -> {
            Group(tr("名称")) { SignEditorNameField(d, ps) }
            Group(tr("绑定站点（文字里的 {name} {next} 等自动替换）")) { with(SignChipsContent(p, d, ps)) { invoke() } }
            Gap(6.dp)
            // Deleting only sets the confirmDel flag, so the removal itself waits for a
            // confirmation the caller handles.
            B3Button(tr("删除贴纸"), Modifier.fillMaxWidth(), BtnKind.Danger) { confirmDel.value = true }
        }
        1 -> {
            // Each slider gives updD the state, the design, a short key string and a copy lambda
            // that swaps in the new value.
            SliderGroup(tr("尺寸"), listOf(
                SliderItem(tr("宽"), d.w, 100f..4000f, 10f, onChange = { v -> updD(ps, d, "w") { it.copy(w = v) } }),
                SliderItem(tr("高"), d.h, 100f..4000f, 10f, onChange = { v -> updD(ps, d, "h") { it.copy(h = v) } }),
                SliderItem(tr("圆角"), d.radius, 0f..200f, 1f, onChange = { v -> updD(ps, d, "r") { it.copy(radius = v) } }),
                SliderItem(tr("吸附网格"), d.grid, 1f..50f, 1f, onChange = { v -> updD(ps, d, "g") { it.copy(grid = v) } }),
            ))
            Group(tr("底色")) { with(BackgroundColorContent(d, ps)) { invoke() } }
        }
        else -> {
            // Any tab other than 0 or 1 lands here, so out-of-range indices show the layers list.
            Group(tr("图层（上面的在最上层，点选编辑）")) { with(ElementRowsContent(d, sel)) { invoke() } }
        }
    }
}
