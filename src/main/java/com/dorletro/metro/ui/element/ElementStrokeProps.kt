/*
 * Builds the stroke section of an element's property panel, where every control sends a modified
 * copy of the element through onChange with false as its flag; rectangles also get a corner-radius
 * slider, and lines or polylines get node add and remove buttons.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.dorletro.metro.model.ElKind
import com.dorletro.metro.model.Element
import com.dorletro.metro.model.Pt
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.SettingRow
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid

@Composable
internal fun ColumnScope.ElementStrokeProps(
    el: Element, onChange: (Element, Boolean) -> Unit, grid: Float,
) {
    val set = { next: Element -> onChange(next, false) }
    // The upper bound is 40 or the current width if larger, so a width of 55 gives a 0..55 range.
    SliderRow(tr("描边宽度"), el.strokeWidth, 0f..maxOf(40f, el.strokeWidth), 0.5f, onChange = { v -> set(el.copy(strokeWidth = v)) })
    if (el.kind == ElKind.RECT) {
        // The limit is half the shorter side but never below 4; w=20, h=6 gives 0..4.
        SliderRow(tr("圆角"), el.radius, 0f..maxOf(4f, minOf(el.w, el.h) / 2f), 0.5f, onChange = { v -> set(el.copy(radius = v)) })
    }
    if (el.kind == ElKind.LINE) {
        // For lines, radius holds this on/off state as 1f or 0f.
        ToggleGrid(listOf(
            Toggle(tr("圆头"), el.radius > 0f) { v -> set(el.copy(radius = if (v) 1f else 0f)) },
        ), cols = 1)
    }
    if (el.kind == ElKind.POLY || el.kind == ElKind.LINE) {
        SettingRow(tr("节点 {0} 个", el.points.size), tr("拖动画布上的圆点调整"), control = {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // The new point keeps the last point's y and moves right by two grid steps, capped
                // at w: grid 10, last (30,5), w 45 gives (45,5). An empty list starts from (0,0).
                SmallBtn(tr("＋点"), onClick = {
                    val last = el.points.lastOrNull() ?: Pt(0f, 0f)
                    set(el.copy(points = el.points + Pt(minOf(el.w, last.x + grid * 2), last.y)))
                })
                // Removal is disabled at two points, so the button never drops the count below
                // two.
                SmallBtn(tr("－点"), enabled = el.points.size > 2, onClick = { set(el.copy(points = el.points.dropLast(1))) })
            }
        })
    }
}
