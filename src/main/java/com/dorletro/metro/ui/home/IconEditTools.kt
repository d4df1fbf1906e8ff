/*
 * Draws the top of the icon editor: a row of live previews of the edited icon at three fixed
 * sizes, then swatches that pick the preview sample colour, and below them a row for adding
 * elements. All state lives in caller-owned MutableState objects: icon and sample are read here
 * and written by the swatch and add callbacks, undo is passed to commitIconEdit, and sel receives
 * the new element's id.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.model.Element
import com.dorletro.metro.model.Palette
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.IconPreview
import com.dorletro.metro.ui.components.Swatch
import com.dorletro.metro.ui.components.toColor
import com.dorletro.metro.ui.element.AddElementRow
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

// 图标编辑区顶部：实际大小预览 + 前 6 个示例色，下方是添加元素行
@Composable
internal fun ColumnScope.IconEditTools(
    c: B3Colors,
    icon: MutableState<CustomIcon>,
    sample: MutableState<Long>,
    undo: MutableState<List<CustomIcon>>,
    sel: MutableState<String?>,
) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                Arrangement.Start, Alignment.CenterVertically
            ) {
                Text(tr("实际大小"), color = c.inkMuted, style = T.label)
                Spacer(Modifier.width(10.dp))
                // All three previews use the same "c:" plus icon id key and the current sample, so
                // they redraw together when either state changes.
                listOf(24, 36, 56).forEach { sz ->
                    IconPreview("c:${icon.value.id}", null, sample.value, Modifier.size(sz.dp))
                    Spacer(Modifier.width(10.dp))
                }
                Spacer(Modifier.weight(1f))
                Palette.rail.take(6).forEach { (_, argb) ->
                    val col = argb.toColor()
                    // A swatch shows as selected only when its ARGB exactly equals sample, and
                    // remember(argb) keeps one click lambda per colour.
                    Swatch(col, argb == sample.value, 22.dp, remember(argb) { { sample.value = argb } })
                    Spacer(Modifier.width(4.dp))
                }
            }
            // Because remember has no keys, the lambda holds the MutableState objects rather than
            // their values, so each call still reads the current icon.
            AddElementRow(icon.value.w, icon.value.h, 2f, remember {
                { e: Element ->
                    commitIconEdit(undo, icon, icon.value.copy(elements = icon.value.elements + e))
                    // The new element's id is selected after the edit is committed.
                    sel.value = e.id
                }
            })
}
