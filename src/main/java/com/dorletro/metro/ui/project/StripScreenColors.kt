/*
 * Shows five color pickers for the strip's background, station name, secondary text, passed and
 * current station colors, each editing one field of StripConfig.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.StripConfig
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.ColorGrid
import com.dorletro.metro.ui.components.ColorItem

@Composable internal fun ColumnScope.StripScreenColors(cfg: StripConfig, state: ProjectState) {
    // Each upd call passes a distinct short key plus a copy that replaces only its own color
    // field.
    ColorGrid(listOf(
        ColorItem(tr("背景"), cfg.bg) { v -> state.stripScreenUpd("bg") { it.copy(bg = v) } },
        ColorItem(tr("站名"), cfg.textColor) { v -> state.stripScreenUpd("tc") { it.copy(textColor = v) } },
        ColorItem(tr("副文字"), cfg.subColor) { v -> state.stripScreenUpd("sc") { it.copy(subColor = v) } },
        ColorItem(tr("已过站"), cfg.passedColor) { v -> state.stripScreenUpd("pc") { it.copy(passedColor = v) } },
        ColorItem(tr("当前站"), cfg.currentColor) { v -> state.stripScreenUpd("cc") { it.copy(currentColor = v) } },
    ))
}
