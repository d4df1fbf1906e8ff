/*
 * Builds the LED marquee screen, which shows a live dot-matrix preview, settings tabs that edit
 * the project's LED config, and IO and video export sheets. The preview canvas reads a frame
 * counter so it redraws on each tick. Each draw hands the project, the config, the current
 * simulation and the simulation time to LedRenderer. Each settings control receives a copy of the
 * config with one field changed. Two local flags track whether each sheet is open, and an effect
 * turns those flags into the dock's visibility.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.data.Repo
import com.dorletro.metro.export.VideoExport
import com.dorletro.metro.model.LedConfig
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.SimSettings
import com.dorletro.metro.render.LedRenderer
import com.dorletro.metro.render.androidCanvas
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.PreviewSplit
import com.dorletro.metro.ui.components.SettingTabs
import com.dorletro.metro.ui.components.castShadow
import com.dorletro.metro.ui.theme.B3

/**
 * LED marquee screen: live dot-matrix preview, its settings tabs, and the IO and video export sheets.
 * The dock is shown only while neither sheet is open.
 */
@Composable
fun LedScreen(ps: ProjectState, setDock: (Boolean) -> Unit) {
    val c = B3.c
    val app = LocalApp.current
    val p = ps.p
    val cfg = p.led
    val saver = rememberSaver()
    val ioState = remember { mutableStateOf(false) }
    var ioOpen by ioState
    var videoOpen by remember { mutableStateOf(false) }
    // The effect is keyed on both flags, so it reruns whenever either sheet opens or closes. The
    // dock is visible only while both sheets are closed.
    LaunchedEffect(ioOpen, videoOpen) { setDock(!ioOpen && !videoOpen) }
    val frame = rememberFrame()
    // Holds whatever LedRenderer.draw returned on the most recent frame. It starts at -1 until the
    // first draw.
    val cur = remember { mutableStateOf(-1) }
    // Holds the id of the one expanded message card, or null when all are folded.
    val openState = remember { mutableStateOf<String?>(null) }

    Box(Modifier.fillMaxSize()) {
        PreviewSplit(
            top = {
                ProjectTopBar(ps, tr("LED 走马灯")) {
                    with(LedIoButton(ioState)) { invoke() }
                }
            },
            preview = {
                Canvas(Modifier.fillMaxWidth().padding(start = 14.dp, top = 4.dp, end = 21.dp, bottom = 7.dp).aspectRatio((cfg.cols + 8f) / (cfg.rows + 8f)).castShadow(RoundedCornerShape(14.dp), c.cast, 7.dp).clip(RoundedCornerShape(14.dp))) {
                    frame.longValue // read so the preview redraws on every frame tick
                    // Dropping to the native Android canvas lets LedRenderer draw directly at the
                    // canvas's pixel width and height.
                    drawIntoCanvas { cv ->
                        LedRenderer.draw(cv.androidCanvas, p, cfg, ps.sim(), ps.simT(), size.width, size.height).also { cur.value = it }
                    }
                }
                PreviewActions(tr("{0} × {1} 点", cfg.cols, cfg.rows), onFull = { ps.fullscreen = 2 }, onVideo = { videoOpen = true })
            },
            controls = {
                SimBar(ps, compact = true)
                Column(Modifier.padding(horizontal = 16.dp)) {
                    Gap(6.dp)
                    SettingTabs(listOf(tr("消息"), tr("点阵"), tr("外观")), "led") { tab ->
                        LedScreenTabBody(tab, cfg, ps, p, c, app, openState, cur, LedUpdater(ps))
                    }
                }
            })

        IOSheet(ps, ioOpen, dismiss = { ioOpen = false }, kind = "led") {
            // Both flags change in the same click, so the effect sees the video sheet open and
            // keeps the dock hidden without showing it in between.
            B3Button(tr("导出视频 MP4"), Modifier.fillMaxWidth(), enabled = true, onClick = { ioOpen = false; videoOpen = true })
            Gap(8.dp)
            // The time, simulation and project are captured when the button is clicked. The saved
            // PNG is then rendered from that moment's state rather than from later frames.
            B3Button(tr("导出当前画面 PNG"), Modifier.fillMaxWidth(), kind = BtnKind.Secondary, onClick = {
                val t = ps.simT(); val s = ps.sim(); val pp = ps.p
                saver.save("LED-${pp.name}.png", "image/png") { ledExportPng(pp, s, t) }
            })
        }
        // This sheet is driven only by videoOpen, which the preview's video action or the IO
        // sheet's MP4 button can set.
        VideoExportSheet(ps, kind = VideoExport.LED, visible = videoOpen, dismiss = { videoOpen = false })
    }
}

/** 走马灯设置的统一写回：key 相同的连续编辑合并成一步撤销，空 key 每次新开一步。 */
fun ledScreenUpd(ps: ProjectState, key: String, f: (LedConfig) -> LedConfig) = ps.edit(key) { it.copy(led = f(it.led)) }

/** 当前一帧的走马灯 PNG 字节（每点 8 像素）。 */
fun ledExportPng(p: Project, sim: SimSettings, t: Float): ByteArray = Repo.png(LedRenderer.frame(p, p.led, sim, t))
