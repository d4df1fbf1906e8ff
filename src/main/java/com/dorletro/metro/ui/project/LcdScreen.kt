/*
 * Builds the in-vehicle LCD simulation screen: a scaled live preview on top, tabbed settings
 * below, and two sheets, one for saving a PNG and one for exporting video. Two local flags, io and
 * video, open those sheets and also decide whether the dock is shown. Every settings control
 * writes back through lcdScreenUpd, and the preview reads ps.p.lcd again when it recomposes, so edits
 * show on the next redraw. The on-screen canvas and the PNG bitmap use the same LcdRenderer.draw
 * call and differ only in target canvas and scale.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.export.VideoExport
import com.dorletro.metro.model.LcdConfig
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.LcdRenderer
import com.dorletro.metro.render.androidCanvas
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.PreviewSplit
import com.dorletro.metro.ui.components.SettingTabs
import com.dorletro.metro.ui.components.castShadow
import com.dorletro.metro.ui.theme.B3
import kotlin.math.roundToInt

@Composable
fun LcdScreen(ps: ProjectState, setDock: (Boolean) -> Unit) {
    val c = B3.c; val p = ps.p; val cfg = p.lcd
    val saver = rememberSaver()
    val ioState = remember { mutableStateOf(false) }
    var io by ioState
    var video by remember { mutableStateOf(false) }
    // The dock is shown only while neither sheet is open. Keying the effect on both flags reruns
    // it whenever either changes, so going straight from the save sheet to video keeps the dock
    // hidden.
    LaunchedEffect(io, video) { setDock(!io && !video) }   // LCD 需要保存/视频时监听，必要时收起 dock
    val frame = rememberFrame()
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        PreviewSplit(
            top = { ProjectTopBar(ps, tr("车内 LCD 模拟")) { LcdImportExportButton(ioState)(this) } },
            preview = {
                val (wPx, hPx) = LcdRenderer.size(cfg); val W = wPx.toFloat(); val H = hPx.toFloat()
                Canvas(Modifier.fillMaxWidth().padding(start = 14.dp, top = 4.dp, end = 21.dp, bottom = 7.dp)
                    .aspectRatio(W / H).castShadow(RoundedCornerShape(14.dp), c.cast, 7.dp)
                    .clip(RoundedCornerShape(14.dp))) {
                    // Reading the frame counter inside the draw scope makes this block redraw
                    // every time the counter ticks, which is what animates the preview.
                    frame.longValue
                    val nc = drawContext.canvas.androidCanvas
                    // The renderer draws in its own pixel space, so the canvas is scaled by the
                    // width ratio while aspectRatio keeps the height in proportion; for example, a
                    // 1920-wide layout on a 960-pixel-wide canvas gives s = 0.5.
                    val s = size.width / W
                    // The save/restore pair keeps this scale from leaking into any later drawing
                    // on the same canvas.
                    nc.save(); nc.scale(s, s)
                    // When playback is stopped, a fixed time of .01 is passed instead of
                    // ps.simT(), so the paused preview always shows that one frame.
                    LcdRenderer.draw(AndroidGfx(nc), p, cfg, ps.sim(), if (ps.playing) ps.simT() else .01f, clock())
                    nc.restore()
                }
                PreviewActions("${W.roundToInt()} × ${H.roundToInt()}", { ps.fullscreen = 1 }, { video = true })
            },
            controls = {
                SimBar(ps)
                Column(Modifier.padding(horizontal = 16.dp, vertical = 0.dp)) {
                    Gap(6.dp)
                    SettingTabs(listOf(tr("版式"), tr("动画"), tr("语言"), tr("内容"), tr("外观"), tr("文案")), "lcd") { tab ->
                        with(LcdTabContent(ps, cfg)) { invoke(tab) }
                    }
                }
            }
        )
        IOSheet(ps, io, { io = false }, "lcd") {
            B3Button(tr("导出视频 MP4"), Modifier.fillMaxWidth(), onClick = { io = false; video = true }); Gap(8.dp)
            B3Button(tr("导出当前画面 PNG"), Modifier.fillMaxWidth(), kind = BtnKind.Secondary, onClick = {
                val t = ps.simT(); val sim = ps.sim(); val pp = ps.p
                saver.save("LCD-" + pp.name + ".png", "image/png") { lcdPngBytes(pp, sim, t) }
            })
        }
        VideoExportSheet(ps, VideoExport.LCD, video, { video = false })
    }
}

/** LCD 设置的统一写回：key 相同的连续编辑合并成一步撤销，空 key 每次新开一步。 */
fun lcdScreenUpd(ps: ProjectState, key: String, f: (LcdConfig) -> LcdConfig) = ps.edit(key) { it.copy(lcd = f(it.lcd)) }
