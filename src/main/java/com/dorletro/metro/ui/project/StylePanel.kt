/*
 * Builds the map-style settings panel as six tabs, each showing one group of controls bound to the
 * style in ps.p.style, with the city names in the last tab. The sections are the StylePanel*
 * classes and functions; every control reads its current value from the snapshot s and, on
 * change, calls stylePanelUpd with a short key and a lambda that returns a copy of the old style
 * with one or more fields replaced.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.Composable
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SettingTabs
import com.dorletro.metro.ui.components.SliderGroup
import com.dorletro.metro.ui.components.SliderItem
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.tr

/** Applies a change to the project's map style as one edit step; edits sharing a key merge. */
internal fun stylePanelUpd(ps: ProjectState, key: String = "", transform: (MapStyle) -> MapStyle) =
    ps.edit(key) { it.copy(style = transform(it.style)) }

@Composable internal fun StylePanel(ps: ProjectState) {
    // s is read once per composition, so each control shows the style as it was when this
    // composition ran.
    val s = ps.p.style; val c = B3.c
    // The lambda gets the tab index in list order, and the when below branches on that index.
    // Index 0 is the preset tab and 5 falls to the else branch.
    SettingTabs(listOf(tr("预设"), tr("网格"), tr("图标"), tr("站名"), tr("线路"), tr("标题")), "mapstyle") { t ->
        when (t) {
            0 -> Group(tr("样式预设")) { with(StylePanelPresets(c, s, ps)) { invoke() } }
            1 -> {
                Group(tr("网格显示")) { StylePanelGrid(s, ps)(this) }
                Group(tr("吸附")) { SnapOptionsContent(s, ps, c)(this) }
            }
            2 -> {
                Group(tr("普通站")) { StationIconContent(s, ps)(this) }
                Group(tr("换乘站")) { InterchangeContent(s, ps)(this) }
                // Icon size is limited to 0.4–3 in steps of 0.05.
                SliderGroup(null, listOf(SliderItem(tr("图标整体大小"), s.iconSize, 0.4f..3f, 0.05f) { v -> stylePanelUpd(ps, "isz") { x -> x.copy(iconSize = v) } }))
            }
            3 -> {
                Group(tr("显示哪些文字")) { with(LabelTypeToggles(s, ps)) { invoke() } }
                Group(tr("字体")) { StylePanelFonts(s, ps) { q, f -> stylePanelUpd(q, "font", f) } }
                SliderGroup(tr("大小"), listOf(
                    SliderItem(tr("主站名字号"), s.labelSize, 8f..60f, 1f) { v -> stylePanelUpd(ps, "ls") { x -> x.copy(labelSize = v) } },
                    SliderItem(tr("副站名字号"), s.subSize, 6f..40f, 1f) { v -> stylePanelUpd(ps, "ss") { x -> x.copy(subSize = v) } },
                    SliderItem(tr("与图标间距"), s.labelGap, 0f..40f, 1f) { v -> stylePanelUpd(ps, "lg") { x -> x.copy(labelGap = v) } },
                ))
                Group(tr("颜色")) { StylePanelLabelColors(s, ps)(this) }
            }
            4 -> {
                Group(tr("显示")) { StylePanelLineDisplay(s, ps)(this) }
                Group(tr("颜色")) { StylePanelColors(s, ps) }
            }
            else -> {
                Group(tr("标题与图例")) { StylePanelTitle(s, ps) }
                Group(tr("城市（报站与贴纸会用到）")) { StylePanelCity(ps)(this) }
            }
        }
    }
}
