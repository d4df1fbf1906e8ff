/*
 * Builds the route strip screen: the strip preview (StripCanvas, zoomable and horizontally
 * scrollable) on top, the four setting tabs of StripTabContent below, and the import/export sheet
 * with PNG and SVG export. Every edit goes through ProjectState.stripScreenUpd.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.StripConfig
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.PreviewSplit
import com.dorletro.metro.ui.components.SettingTabs
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr
import kotlin.math.roundToInt

@Composable
fun StripScreen(ps: ProjectState, setDock: (Boolean) -> Unit) {
    val c = B3.c; val p = ps.p; val cfg = p.strip
    // When cfg.line names no line in the project, the first line is used instead, so line is null
    // only when the project has no lines at all; then only the hint is drawn and no tabs or zoom
    // row appear.
    val line = p.line(cfg.line) ?: p.lines.firstOrNull()
    val saver = rememberSaver()
    // io is the open flag of the import/export sheet below; it is set by the top bar button and
    // cleared by the sheet's dismiss callback.
    val io = remember { mutableStateOf(false) }
    val zoom = remember { mutableFloatStateOf(1f) }
    // Runs again on each change of io.value, so the dock is hidden while the sheet is open and
    // shown again once it is dismissed.
    LaunchedEffect(io.value) { setDock(!io.value) }
    Box(Modifier.fillMaxSize()) {
        PreviewSplit(
            top = { ProjectTopBar(ps, tr("单线图")) { LcdImportExportButton(io)(this) } },
            preview = {
                if (line == null) Text(tr("先在「线路图」里画一条线路。"), Modifier.padding(16.dp), color = c.inkMuted, style = T.body)
                else BoxWithConstraints(Modifier.fillMaxWidth().padding(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 7.dp)) {
                    // The same zoom state is handed to StripCanvas, so the buttons below and the
                    // canvas share one scale factor.
                    StripCanvas(cfg, p, line, zoom)(this)
                }
                if (line != null) Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The strip size is rounded to whole units and the zoom shown as a percentage,
                    // for example 1.5 gives 150%.
                    Text("${cfg.width.roundToInt()} × ${cfg.height.roundToInt()} · ${(zoom.floatValue * 100).roundToInt()}%",
                        Modifier.weight(1f), color = c.inkMuted, style = T.caption, maxLines = 1)
                    // Zoom moves in steps of 0.5 and never drops below 1: from 1.5 it goes to 1.0,
                    // and then this button is disabled.
                    SmallBtn("－", enabled = zoom.floatValue > 1f) { zoom.floatValue = (zoom.floatValue - 0.5f).coerceAtLeast(1f) }
                    Spacer(Modifier.width(6.dp))
                    // The upper limit is 4: from 3.5 one press reaches 4.0, and the button is then
                    // disabled.
                    SmallBtn("＋", enabled = zoom.floatValue < 4f) { zoom.floatValue = (zoom.floatValue + 0.5f).coerceAtMost(4f) }
                }
            },
            controls = {
                Column(Modifier.padding(horizontal = 16.dp)) {
                    Gap(6.dp)
                    if (line != null) SettingTabs(listOf(tr("线路"), tr("显示"), tr("画布"), tr("颜色与字体")), "strip") { tab ->
                        StripTabContent(tab, cfg, ps, p, line)
                    }
                }
            },
        )
        IOSheet(ps, io.value, { io.value = false }, "strip") {
            Row {
                // The file name reads ps.p.name when the button is pressed, and the export lambda
                // is handed to saver.save rather than run here.
                B3Button("PNG", Modifier.weight(1f), BtnKind.Secondary) { saver.save(tr("单线图") + "-" + ps.p.name + ".png", "image/png") { projectStripPng(ps) } }
                Spacer(Modifier.width(10.dp))
                B3Button("SVG", Modifier.weight(1f), BtnKind.Secondary) { saver.save(tr("单线图") + "-" + ps.p.name + ".svg", "image/svg+xml") { projectStripSvg(ps) } }
            }
        }
    }
}

/** 单线图设置的统一写回：key 相同的连续编辑合并成一步撤销，空 key 每次新开一步。 */
fun ProjectState.stripScreenUpd(key: String = "", f: (StripConfig) -> StripConfig) = edit(key) { it.copy(strip = f(it.strip)) }
