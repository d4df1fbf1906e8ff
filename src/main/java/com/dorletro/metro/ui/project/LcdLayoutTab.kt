/*
 * Renders the LCD layout settings tab: a horizontal strip of preset cards, each with a live
 * scaled-down LCD thumbnail, followed by option grids and sliders for aspect, header and station
 * name. Every control changes settings only through upd, which receives a string key and a
 * function from the old LcdConfig to the new one, so the caller owns the stored config. Discrete
 * picks pass an empty key, while each slider passes its own short key.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Defaults
import com.dorletro.metro.model.LcdConfig
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.LcdRenderer
import com.dorletro.metro.render.androidCanvas
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.fadeEdges
import com.dorletro.metro.ui.components.hScroll
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

/**
 * Reads cfg only to show the current selection; all changes go through upd.
 */
@Composable
internal fun LcdLayoutTab(ps: ProjectState, cfg: LcdConfig, upd: (String, (LcdConfig) -> LcdConfig) -> Unit) {
    val c = B3.c
    Group(tr("预设版式")) {
        val psc = rememberScrollState()
        Row(Modifier.fillMaxWidth().fadeEdges(psc).hScroll(psc), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Defaults.lcdPresets.forEach { pr ->
                val sel = cfg.preset == pr.key
                // Tapping a card applies the preset's transform to the current config rather than
                // replacing it, so fields the preset leaves alone are kept.
                Column(Modifier.width(168.dp).clip(RoundedCornerShape(16.dp))
                    .border(if (sel) 2.dp else 1.dp, if (sel) c.action else c.line, RoundedCornerShape(16.dp))
                    .press(scale = 0.96f) { upd("") { pr.apply(it) } }) {
                    Canvas(Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
                        // The preview config forces aspect 0, and the fixed time and clock text keep
                        // thumbnails the same on every frame.
                        drawIntoCanvas { cv ->
                            val pc = pr.apply(cfg).copy(aspect = 0)
                            // Scale the full-size LCD render down to the thumbnail width.
                            val (w) = LcdRenderer.size(pc)
                            // For example, a 400 px thumbnail and a 1600 px render width give s =
                            // 0.25, applied to both axes.
                            val s = size.width / w
                            // Save and restore keep the scale from affecting anything drawn later
                            // on this canvas.
                            cv.androidCanvas.save()
                            cv.androidCanvas.scale(s, s)
                            LcdRenderer.draw(AndroidGfx(cv.androidCanvas), ps.p, pc, ps.sim(), 0.8f, "12:34")
                            cv.androidCanvas.restore()
                        }
                    }
                    PresetCaption(pr.label, Modifier.background(if (sel) c.accentSoft else c.raised))
                }
            }
        }
        Text(tr("选一套版式，之后每一项都能再改。"), Modifier.padding(top = 6.dp), color = c.inkMuted, style = T.caption)
    }
    Group(tr("画面比例")) {
        // Each label's list index is the aspect value stored, so label order must match the
        // renderer's aspect numbering.
        OptionGrid(LcdRenderer.aspectLabels.mapIndexed { i, l -> i to l }, cfg.aspect, 4) { v -> upd("") { it.copy(aspect = v) } }
    }
    Group(tr("顶栏")) {
        OptionGrid(listOf(0 to tr("种别 + 行先"), 1 to tr("线路色顶栏"), 2 to tr("大色块")), cfg.headerLayout, 3) { v ->
            upd("") { it.copy(headerLayout = v) }
        }
        // Height ratio runs from 0.12 to 0.4 in steps of 0.01.
        SliderRow(tr("高度"), cfg.headerRatio, 0.12f..0.4f, 0.01f) { v -> upd("hr") { it.copy(headerRatio = v) } }
    }
    Group(tr("站名")) {
        OptionGrid(listOf(0 to tr("左对齐"), 1 to tr("居中")), cfg.nameAlign, 2) { v -> upd("") { it.copy(nameAlign = v) } }
        // The label shows the multiplier to two decimals, so 1.05 displays as ×1.05; the range is
        // 0.5 to 1.6 in steps of 0.05.
        SliderRow(tr("大小"), cfg.nameScale, 0.5f..1.6f, 0.05f, { "×" + String.format("%.2f", it) }) { v ->
            upd("ns") { it.copy(nameScale = v) }
        }
    }
}
