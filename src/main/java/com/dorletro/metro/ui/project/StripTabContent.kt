/*
 * Builds the strip-screen settings panel for one selected tab, choosing its groups of controls
 * from the tab index. Controls read current values from cfg and send edits through ps; sliders go
 * through stripScreenUpd with a per-field key and a copied config.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.StripConfig
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SliderGroup
import com.dorletro.metro.ui.components.SliderItem

@Composable
fun ColumnScope.StripTabContent(tab: Int, cfg: StripConfig, ps: ProjectState, p: Project, line: Line) {
    // Tabs 0, 1 and 2 have fixed contents; any other index, negative ones included, falls through
    // to the colour and font groups.
    when (tab) {
        // 线路
        0 -> {
            Group(tr("线路与方向")) { StripScreenChips(cfg, ps, p, line) }
            Group(tr("当前站（现在地）")) { StripChipRows(cfg, ps, p, line)(this) }
            // Station ordering takes only cfg and ps, while the two groups above also need the
            // project and line.
            Group(tr("站名排列")) { StripNameDirOptions(cfg, ps)(this) }
        }
        // 显示
        1 -> {
            Group(tr("显示项")) { StripToggles(cfg, ps) }
            Group(tr("站点标记")) { with(StripIconPicker(cfg, p, line, ps)) { invoke() } }
        }
        // 画布(尺寸 + 字号)
        2 -> {
            // Each slider keeps its value within its range and step, so width moves by 20 between
            // 600 and 4000; each change copies cfg with only that field replaced.
            SliderGroup(
                tr("画布"),
                listOf(
                    SliderItem(tr("宽"), cfg.width, 600f..4000f, 20f) { v -> ps.stripScreenUpd("w") { it.copy(width = v) } },
                    SliderItem(tr("高"), cfg.height, 200f..1200f, 10f) { v -> ps.stripScreenUpd("h") { it.copy(height = v) } },
                    SliderItem(tr("左右边距"), cfg.margin, 20f..300f, 2f) { v -> ps.stripScreenUpd("m") { it.copy(margin = v) } },
                ),
            )
            SliderGroup(
                tr("线与文字"),
                listOf(
                    SliderItem(tr("线宽"), cfg.lineWidth, 4f..40f, 1f) { v -> ps.stripScreenUpd("lw") { it.copy(lineWidth = v) } },
                    SliderItem(tr("站名字号"), cfg.nameSize, 10f..80f, 1f) { v -> ps.stripScreenUpd("ns") { it.copy(nameSize = v) } },
                    SliderItem(tr("副文字字号"), cfg.subSize, 6f..40f, 1f) { v -> ps.stripScreenUpd("ss") { it.copy(subSize = v) } },
                ),
            )
        }
        // 其余:颜色与字体
        else -> {
            Group(tr("颜色")) { StripScreenColors(cfg, ps) }
            Group(tr("字体")) { StripFontOptions(cfg, ps)(this) }
        }
    }
}
