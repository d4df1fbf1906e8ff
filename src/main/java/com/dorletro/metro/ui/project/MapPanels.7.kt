/*
 * Builds the map-style settings panel as six tabs, each showing one group of controls bound to the
 * style in ps.p.style, with the city fields in the last tab read from ps.p.editor. Every control
 * reads its current value from the snapshot s and, on change, calls upd with a short key and a
 * lambda that returns a copy of the old value with one or more fields replaced. The preset tab
 * replaces the whole style and then calls commitHistory. The city picker instead calls
 * applyCityDefaults on the project directly.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SettingTabs
import com.dorletro.metro.ui.components.SliderGroup
import com.dorletro.metro.ui.components.SliderItem
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.tr

@Composable private fun StylePanel(ps: ProjectState) {
    // s is read once per composition, so each control shows the style as it was when this
    // composition ran.
    val s = ps.p.style; val c = B3.c
    // The lambda gets the tab index in list order, and the when below branches on that index.
    // Index 0 is the preset tab and 5 falls to the else branch.
    SettingTabs(listOf(tr("预设"), tr("网格"), tr("图标"), tr("站名"), tr("线路"), tr("标题")), "mapstyle") { t ->
        when (t) {
            1 -> {
                Group(tr("网格显示")) {
                    Switch(tr("显示网格线"), s.gridVisible) { upd("g") { x -> x.copy(gridVisible = it) } }
                    Switch(tr("显示刻度轴"), s.ticksVisible) { upd("t") { x -> x.copy(ticksVisible = it) } }
                    ChoiceRadio(tr("刻度位置"), listOf("上下", "左右"), s.ticksAxis) { i -> upd("a") { x -> x.copy(ticksAxis = i) } }
                    Range(tr("刻度样式"), listOf(tr("外"), tr("内")), s.ticksStyle) { upd("ts") { x -> x.copy(ticksStyle = it) } }
                    Text(tr("（改格距/刻度距离 → 用顶栏大尺寸点扩画布）"), 12.sp, maxLines = 2)
                }
                Group(tr("吸附")) {
                    Switch(tr("吸附到格点"), s.snapGrid) { upd("sn") { x -> x.copy(snapGrid = it) } }
                    Text(tr("（拖动站点时对齐到最近的格点）"), 12.sp, color = c.inkSub)
                }
            }
            0 -> Group(tr("样式预设")) {
                EnumPicker(tr("切换预设"), STYLE_PRESETS.keys.toList(), "（选中后立即套用）") { n ->
                    upd("pre") { _ -> STYLE_PRESETS[n]!!.invoke() }
                    // commitHistory runs after upd, labelled with the preset name.
                    commitHistory(ps, "预设：$n")
                }
            }
            2 -> {
                Group(tr("普通站")) {
                    // Two booleans map onto three choices, and staFill is checked first, so a
                    // style with both flags true shows 1. Picking 2 writes both flags false.
                    Range(tr("图标风格"), listOf(tr("空心"), tr("实心"), tr("仅字")), when { s.staFill -> 1; s.staHollow -> 0; else -> 2 }) { i ->
                        upd("so") { x -> x.copy(staFill = i == 1, staHollow = i == 0) }
                    }
                }
                Group(tr("换乘站")) {
                    // intFill true shows index 0, and choosing 0 stores true.
                    Range(tr("图标风格"), listOf(tr("实心 ●"), tr("空心 ○")), if (s.intFill) 0 else 1) { upd("iof") { x -> x.copy(intFill = it == 0) } }
                }
                // Icon size is limited to 0.4–3 in steps of 0.05.
                SliderGroup(null, listOf(SliderItem(tr("图标整体大小"), s.iconSize, 0.4f..3f, 0.05f) { v -> upd("isz") { x -> x.copy(iconSize = v) } }))
            }
            3 -> {
                Group(tr("显示哪些文字")) {
                    Switch(tr("主站名"), s.labelMain) { upd("lm") { x -> x.copy(labelMain = it) } }
                    Switch(tr("副站名"), s.labelSub) { upd("ls2") { x -> x.copy(labelSub = it) } }
                    Switch(tr("对齐到格子"), s.cellAligned) { upd("ca") { x -> x.copy(cellAligned = it) } }
                    // Only "key" maps to index 1; any other stored value shows as 0, and choosing
                    // 0 stores "auto".
                    ChoiceRadio(tr("换乘站名合并"), listOf("按线路", "按站名"), if (s.mergeStyle == "key") 1 else 0) { i -> upd("ms") { x -> x.copy(mergeStyle = if (i == 1) "key" else "auto") } }
                }
                Group(tr("字体")) {
                    Text(tr("（点击选择系统已有字体）"), 13.sp)
                    FontPicker(s.labelFont, s.uiFont) { zh, nonZh, otherUi ->
                        upd("font") { x -> x.copy(labelFont = zh ?: x.labelFont, labelFontAscii = nonZh ?: x.labelFontAscii, uiFont = otherUi, bookFont = otherUi) }
                    }
                    // Choosing here sets labelFont, uiFont and bookFont to the same key under the
                    // same "font" update key as the picker above.
                    EnumPicker("中文字体", FONT_KEYS, "类型撑宽快跑会丢字，点选即可换掉", s.labelFont, { upd("font") { x -> x.copy(labelFont = it, uiFont = it, bookFont = it) } }, { Txt(fontDisplay(it), font = fontFamilyFor(it), size = 16) })
                    // The value is trimmed before it is stored.
                    CommitNumField(tr("非中文字体（试做·网页）"), s.labelFontAscii) { v -> upd("font") { x -> x.copy(labelFontAscii = v.trim()) } }
                    Range(tr("字形"), listOf(tr("常规"), tr("加粗")), if (s.labelBold) 1 else 0) { upd("lb") { x -> x.copy(labelBold = it == 1) } }
                    Text(tr("（在本机打开字体册可见全部样式：常规/细体/中等/加粗等）"), 12.sp, maxLines = 3)
                }
                SliderGroup(tr("大小"), listOf(
                    SliderItem(tr("主站名字号"), s.labelSize, 8f..60f, 1f) { v -> upd("ls") { x -> x.copy(labelSize = v) } },
                    SliderItem(tr("副站名字号"), s.subSize, 6f..40f, 1f) { v -> upd("ss") { x -> x.copy(subSize = v) } },
                    SliderItem(tr("与图标间距"), s.labelGap, 0f..40f, 1f) { v -> upd("lg") { x -> x.copy(labelGap = v) } },
                ))
                Group(tr("颜色")) {
                    Text(tr("（点色块取色，面板会停靠不挡画布）"), 13.sp)
                    // requestColor receives the swatch's pick and later calls back with a hex
                    // value, which is written to labelColor.
                    ColorSwatch(tr("主站名颜色"), s.labelColor) { pick -> requestColor(ps, pick) { hex -> upd("col") { x -> x.copy(labelColor = hex) } } }
                    ColorSwatch(tr("副站名颜色"), s.labelSubColor) { pick -> requestColor(ps, pick) { hex -> upd("col") { x -> x.copy(labelSubColor = hex) } } }
                }
            }
            4 -> {
                Group(tr("显示")) {
                    Switch(tr("显示线路名"), s.linename) { upd("dn") { x -> x.copy(linename = it) } }
                }
                Group(tr("颜色")) {
                    Text(tr("（点色块取色）"), 13.sp)
                    ColorSwatch(tr("线路名颜色"), s.linenameColor) { pick -> requestColor(ps, pick) { cv -> upd("lnc") { x -> x.copy(linenameColor = cv) } } }
                }
            }
            else -> {
                Group(tr("标题与图例")) {
                    Switch(tr("显示标题"), s.titleVisible) { upd("tv") { x -> x.copy(titleVisible = it) } }
                    Switch(tr("显示图例"), s.legendVisible) { upd("lv") { x -> x.copy(legendVisible = it) } }
                    // Only "left" selects index 1; any other value, including "right", shows 0.
                    ChoiceRadio(tr("图例位置"), listOf("左侧", "右侧"), if (s.legendPos == "left") 1 else 0) { i -> upd("lp") { x -> x.copy(legendPos = if (i == 1) "left" else "right") } }
                }
                Group(tr("城市（报站与贴纸会用到）")) {
                    // The picker shows editor.city only when editor.cityEn equals the cityEn of
                    // some DEFAULT_CC entry listed in CITY_KEYS, otherwise "_none". The selection
                    // bypasses upd, and the !! requires ck to exist in DEFAULT_CC.
                    EnumPicker(tr("城市英拼"), CITY_KEYS, "（选中后立即套用四栏默认）", if (CITY_KEYS.any { k -> ps.p.editor.cityEn == DEFAULT_CC[k]?.cityEn }) ps.p.editor.city else "_none", { ck -> ps.p.applyCityDefaults(ck, DEFAULT_CC[ck]!!.cityEn) })
                    CommitField(tr("城市中文"), ps.p.editor.cityZh) { v -> upd("city") { x -> x.copy(cityZh = v) } }
                    CommitField(tr("城市拼音"), ps.p.editor.cityPy) { v -> upd("city") { x -> x.copy(cityPy = v) } }
                    CommitField(tr("城市英文"), ps.p.editor.cityEn) { v -> upd("city") { x -> x.copy(cityEn = v) } }
                    // Like the city fields, the provider prefix is written through upd under its
                    // own key "prov".
                    CommitField(tr("服务商前缀（高德）"), ps.p.editor.provider) { v -> upd("prov") { x -> x.copy(provider = v) } }
                }
            }
        }
    }
}
