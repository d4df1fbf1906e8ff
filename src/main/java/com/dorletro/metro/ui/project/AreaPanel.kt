/*
 * Renders the editing panel for one map area. Every control builds a change to that area and
 * passes it to ps.edit, which rewrites the project's area list. Continuous inputs (name, colour
 * pickers, sliders) pass a key made from a field prefix and the area id, while one-shot choices
 * (presets, toggles, reordering, delete) pass none.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.MapArea
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.ColorGrid
import com.dorletro.metro.ui.components.ColorItem
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid

@Composable
internal fun AreaPanel(ps: ProjectState, a: MapArea, close: () -> Unit) {
    // Replaces this area in the project with f applied to it.
    fun upd(key: String? = null, f: (MapArea) -> MapArea) {
        // Matching by id and applying f to the stored element means each edit builds on the
        // project's current copy of the area, not on the possibly older a this panel was composed
        // with.
        ps.edit(key ?: "") { p -> p.copy(areas = p.areas.map { if (it.id == a.id) f(it) else it }) }
    }

    Group(tr("名称")) {
        B3Field(a.name, { v -> upd("n-${a.id}") { it.copy(name = v) } })
        Text(tr("拖动轮廓上的圆点调整形状，拖动区域内部整体移动。"), color = B3.c.inkMuted, style = T.caption, modifier = Modifier.padding(top = 6.dp))
    }
    Group(tr("快速配色")) {
        // Picking a preset changes only the fill and passes no key, unlike the fill picker below.
        OptionGrid(listOf(
            0xFFD6ECF7L to tr("海 / 河"), 0xFFE3F1D8L to tr("公园"),
            0xFFF2EEE6L to tr("市区"), 0xFFEDE7F3L to tr("机场"),
        ), a.fill, 4) { v -> upd { it.copy(fill = v) } }
        Gap(8.dp)
        ColorGrid(listOf(
            ColorItem(tr("填充"), a.fill, onChange = { v -> upd("f-${a.id}") { it.copy(fill = v) } }),
            ColorItem(tr("描边"), a.stroke, listOf(tr("无") to 0L), onChange = { v -> upd("s-${a.id}") { it.copy(stroke = v) } }),
        ), 2)
    }
    Group(tr("形状")) {
        ToggleGrid(listOf(
            Toggle(tr("平滑轮廓"), a.smooth) { v -> upd { it.copy(smooth = v) } },
            Toggle(tr("闭合（关=河流）"), a.closed) { v -> upd { it.copy(closed = v) } },
        ))
        SliderRow(tr("描边宽度"), a.strokeWidth, 0f..20f, 0.5f, onChange = { v -> upd("sw-${a.id}") { it.copy(strokeWidth = v) } })
        // The width slider appears only while closed is false, ranging from 2 to 120 in steps of
        // 1.
        if (!a.closed) SliderRow(tr("河流宽度"), a.width, 2f..120f, 1f, onChange = { v -> upd("w-${a.id}") { it.copy(width = v) } })
        Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Both buttons drop the area by id and re-add the composed a, at the front of the list
            // here and at the end below.
            SmallBtn(tr("移到最底层")) { ps.edit { s -> s.copy(areas = listOf(a) + s.areas.filter { it.id != a.id }) } }
            SmallBtn(tr("移到最上层")) { ps.edit { s -> s.copy(areas = s.areas.filter { it.id != a.id } + a) } }
        }
    }
    B3Button(tr("删除区域"), Modifier.fillMaxWidth(), BtnKind.Danger) {
        ps.edit { s -> s.copy(areas = s.areas.filter { it.id != a.id }) }
        // close runs only after the removing edit has been requested.
        close()
    }
}
