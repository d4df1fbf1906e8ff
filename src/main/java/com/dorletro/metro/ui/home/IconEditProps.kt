/*
 * Builds the side panel of the icon editor from three shared states: the icon being edited, the
 * selected element id, and an undo list. When the selected id matches an element of the icon, the
 * panel shows ElementProps for it. Its callbacks replace, delete, duplicate or reorder that
 * element by building a new copy of the icon and passing it to commitIconEdit together with
 * undoState. Otherwise the panel shows the icon's name, canvas-size sliders, a help caption and a
 * clickable layer list.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.model.ElKind
import com.dorletro.metro.model.newId
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.SectionTitle
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.SettingRow
import com.dorletro.metro.ui.element.ElementProps
import com.dorletro.metro.ui.element.kindLabels
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T

/** 图形编辑页侧栏：选中图形时显示其属性，否则显示图标属性与图层列表 */
internal class IconEditProps(
    private val c: B3Colors,
    private val iconState: MutableState<CustomIcon>,
    private val selState: MutableState<String?>,
    private val undoState: MutableState<List<CustomIcon>>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val sel = selState.value
        // A null selection or an id that no longer exists both give null here, so the icon branch
        // is shown instead.
        val selEl = iconEditScreenIcon(iconState).elements.find { it.id == sel }
        if (selEl != null) {
            // 选中图形：显示其属性面板
            ElementProps(
                selEl,
                null,
                listOf("code", "num", "no", "name"),   // 图标只用这四个线路字段
                1f,
                { n, _ ->
                    commitIconEdit(undoState, iconState,
                        iconEditScreenIcon(iconState).copy(elements = iconEditScreenIcon(iconState).elements.map { if (it.id == n.id) n else it }))
                },
                {
                    // The selection is cleared after deleting because the selected id no longer
                    // matches any element.
                    commitIconEdit(undoState, iconState,
                        iconEditScreenIcon(iconState).copy(elements = iconEditScreenIcon(iconState).elements.filter { it.id != selEl.id }))
                    setIconEditScreenSelection(selState, null)
                },
                {
                    // An element at (10, 10) gets a copy at (12, 12) with a fresh id, appended to
                    // the end of the list.
                    val dup = selEl.copy(id = newId(), x = selEl.x + 2, y = selEl.y + 2)   // 复制副本稍位移一点，免得叠死
                    commitIconEdit(undoState, iconState,
                        iconEditScreenIcon(iconState).copy(elements = iconEditScreenIcon(iconState).elements + dup))
                    setIconEditScreenSelection(selState, dup.id)   // 副本直接选中，接着改
                },
                {
                    // Moves the element one place toward the end of the list; with three elements,
                    // index 1 becomes index 2, and the last element stays put.
                    val i = iconEditScreenIcon(iconState).elements.indexOf(selEl)
                    if (i < iconEditScreenIcon(iconState).elements.size - 1) {
                        val l = iconEditScreenIcon(iconState).elements.toMutableList(); l.removeAt(i); l.add(i + 1, selEl)
                        commitIconEdit(undoState, iconState, iconEditScreenIcon(iconState).copy(elements = l))
                    }
                },
                {
                    // Moves the element one place toward the start; index 0 is left unchanged.
                    val i = iconEditScreenIcon(iconState).elements.indexOf(selEl)
                    if (i > 0) {
                        val l = iconEditScreenIcon(iconState).elements.toMutableList(); l.removeAt(i); l.add(i - 1, selEl)
                        commitIconEdit(undoState, iconState, iconEditScreenIcon(iconState).copy(elements = l))
                    }
                },
            )
        } else {
        SectionTitle(tr("图标"))
        // The name is changed through setIconEditScreenIcon, not through commitIconEdit like the
        // other edits.
        B3Field(iconEditScreenIcon(iconState).name, { v -> setIconEditScreenIcon(iconState, iconEditScreenIcon(iconState).copy(name = v)) }, label = tr("名称"))
        Gap(8.dp)
        // Width and height each range from 16 to 160 in steps of 2, and only onCommit writes the
        // new value.
        SliderRow(
            tr("画布宽"),
            iconEditScreenIcon(iconState).w, 16f..160f, 2f,
            onCommit = { v -> commitIconEdit(undoState, iconState, iconEditScreenIcon(iconState).copy(w = v)) },
        )
        SliderRow(
            tr("画布高"),
            iconEditScreenIcon(iconState).h, 16f..160f, 2f,
            onCommit = { v -> commitIconEdit(undoState, iconState, iconEditScreenIcon(iconState).copy(h = v)) },
        )
        Gap(8.dp)
        Text(tr("点「＋」添加图形。颜色可选「线路色」，站在哪条线上就自动变成哪条线的颜色；文字可写 {code} 线路字母、{num} 站号、{no} 完整站号、{name} 站名。"),
            style = T.caption, color = c.inkMuted)
        Gap(12.dp)
        Text(tr("图层"), style = T.label, color = c.inkMuted)
        // The list is reversed, so the last element is shown first.
        iconEditScreenIcon(iconState).elements.reversed().forEach { el ->
            val label = el.name.ifBlank { kindLabels.first { it.first == el.kind }.second + if (el.kind == ElKind.TEXT) " · ${el.text}" else "" }
            // Setting the selection makes the next composition show this element's property panel.
            SettingRow(label, onClick = { setIconEditScreenSelection(selState, el.id) })
        }
        }
    }
}
