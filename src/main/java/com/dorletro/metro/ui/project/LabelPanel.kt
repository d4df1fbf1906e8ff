/*
 * Renders the edit panel for one map label, with every control writing its change back through
 * ProjectState. A local helper looks up the label's layer, then either groups the edit under a
 * per-label key with updGroup or applies it with a plain update. Deleting removes the label and
 * then calls close.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.MapLabel
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.ColorGrid
import com.dorletro.metro.ui.components.ColorItem
import com.dorletro.metro.ui.components.FontGrid
import com.dorletro.metro.ui.components.FontItem
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.SliderGroup
import com.dorletro.metro.ui.components.SliderItem
import com.dorletro.metro.ui.components.WeightRow
import com.dorletro.metro.ui.tr

@Composable
internal fun LabelPanel(ps: ProjectState, l: MapLabel, close: () -> Unit) {
    // Updates this label; edits sharing a key are grouped into one step
    fun upd(key: String? = null, f: (MapLabel) -> MapLabel) {
        labelPanelUpd(ps, l, key ?: "", f)
    }

    Group(tr("文字")) {
        // For a label with id 7, every text edit shares the key "t-7".
        B3Field(l.text, { v -> upd("t-" + l.id) { it.copy(text = v) } }, singleLine = false, minLines = 2)
    }
    Group(tr("字体")) {
        // Font, weight and alignment pass no key, so each change goes through plain update.
        FontGrid(listOf(FontItem(tr("字体"), l.font, onChange = { ff -> upd { it.copy(font = ff) } })), 1)
        Gap(6.dp)
        WeightRow(l.font, l.weight, { w -> upd { it.copy(weight = w) } })
        Gap(6.dp)
        OptionGrid(listOf(0 to tr("左对齐"), 1 to tr("居中"), 2 to tr("右对齐")), l.align, 3, { v -> upd { it.copy(align = v) } })
    }
    SliderGroup(null, listOf(
        SliderItem(tr("字号"), l.size, 6f..160f, step = 1f, onChange = { v -> upd("s-" + l.id) { it.copy(size = v) } }),
        SliderItem(tr("旋转"), l.rotation, -180f..180f, step = 1f, fmt = { "${it.toInt()}°" }, onChange = { v -> upd("r-" + l.id) { it.copy(rotation = v) } })))
    Group(tr("颜色")) {
        ColorGrid(listOf(
            ColorItem(tr("文字"), l.color, onChange = { c -> upd("c-" + l.id) { it.copy(color = c) } }),
            ColorItem(tr("底色"), l.bg, listOf(tr("无") to 0L), { c -> upd("bg-" + l.id) { it.copy(bg = c) } })), 2)
    }
    // The label is deleted before the panel is closed.
    B3Button(tr("删除文字"), Modifier.fillMaxWidth(), BtnKind.Danger,
        onClick = { labelPanelDelete(ps, close, l) })
}
