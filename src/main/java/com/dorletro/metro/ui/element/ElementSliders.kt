/*
 * Builds the rotation and opacity controls for one element; every edit passes a copy with the
 * changed field to onChange, along with true.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.ElKind
import com.dorletro.metro.model.Element
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.tr
import kotlin.math.roundToInt

@Composable
fun ColumnScope.ElementSliders(e: Element, onChange: (Element, Boolean) -> Unit) {
    // Polygons and lines get no rotation control. Other kinds get a slider from -180 to 180 in
    // 1-degree steps, labelled rounded, so 44.6 shows "45°".
    if (e.kind != ElKind.POLY && e.kind != ElKind.LINE) {
        SliderRow(tr("旋转"), e.rotation, -180f..180f, 1f, { "${it.roundToInt()}°" }, onChange = { onChange(e.copy(rotation = it), true) })
        if (e.kind == ElKind.ARROW) {
            // Arrows also get a 4-column grid of eight preset angles, each labelled with its arrow
            // glyph.
            OptionGrid(listOf(0f to "→", 180f to "←", -90f to "↑", 90f to "↓", -45f to "↗", -135f to "↖", 45f to "↘", 135f to "↙"),
                e.rotation, columns = 4, onSelect = { onChange(e.copy(rotation = it), true) })
        }
    }
    // Every kind gets an opacity slider from 0 to 1 in 0.05 steps, shown as a percent, so 0.35
    // shows "35%".
    SliderRow(tr("不透明度"), e.opacity, 0f..1f, 0.05f, { "${(it * 100).roundToInt()}%" }, onChange = { onChange(e.copy(opacity = it), true) })
}
