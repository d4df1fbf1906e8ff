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
        ColorItem(tr("背景"), cfg.bg) { v -> upd(state, "bg") { it.copy(bg = v) } },
        ColorItem(tr("站名"), cfg.textColor) { v -> upd(state, "tc") { it.copy(textColor = v) } },
        ColorItem(tr("副文字"), cfg.subColor) { v -> upd(state, "sc") { it.copy(subColor = v) } },
        ColorItem(tr("已过站"), cfg.passedColor) { v -> upd(state, "pc") { it.copy(passedColor = v) } },
        ColorItem(tr("当前站"), cfg.currentColor) { v -> upd(state, "cc") { it.copy(currentColor = v) } },
    ))
}
