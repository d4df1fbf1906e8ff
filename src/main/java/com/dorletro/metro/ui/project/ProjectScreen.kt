/*
 * Loads a project by id and wraps it in one ProjectState that every module composable shares. It
 * switches between six modules with a side navigation on wide layouts or a blurred bottom dock on
 * narrow ones. While the screen is shown, a 200 ms loop drives ps.tick and undo and redo are
 * published to Shortcuts. The state is force-saved when the screen leaves or the id changes. A
 * nonzero ps.fullscreen overlays a landscape simulator that redraws LCD or LED output every frame
 * until back or the exit button sets it to 0.
 */
package com.dorletro.metro.ui.project

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.dp
import com.dorletro.metro.data.Repo
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.LcdRenderer
import com.dorletro.metro.render.LedRenderer
import com.dorletro.metro.render.androidCanvas
import com.dorletro.metro.ui.I18n
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.Shortcuts
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.GlassDock
import com.dorletro.metro.ui.components.LkMark
import com.dorletro.metro.ui.components.LocalWide
import com.dorletro.metro.ui.components.SideNav
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.TopBar
import com.dorletro.metro.ui.components.UndoPill
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.B3Ease
import com.dorletro.metro.ui.theme.PAGE_MS
import com.dorletro.metro.ui.theme.T
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Position i is the module index that ProjectScreen's when block maps to a composable, so labels
 * must keep this order of six.
 */
fun moduleLabels(): List<String> = listOf(tr("线路图"), tr("单线图"), "LCD", tr("走马灯"), tr("贴纸"), tr("报站"))
/**
 * Japanese gets fixed shorter labels in the same six positions; any other language reuses the
 * translated module names.
 */
private fun dockLabels(): List<String> = if (I18n.lang == "ja")
    listOf("路線図", "ドア上", "LCD", "LED", "サイン", "放送")
else moduleLabels()

@Composable
fun ProjectScreen(id: String) {
    val app = LocalApp.current; val c = B3.c; val scope = rememberCoroutineScope()
    // Keyed on id, so loading happens once per project; on null the screen shows a message and
    // returns early, so none of the effects below, including the save on dispose, are set up.
    val initial = remember(id) { Repo.load(id) }
    if (initial == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(tr("项目打不开了"), color = c.ink, style = T.h3) }; return
    }
    // Also keyed on id, so a new id builds a fresh state bound to this composition's coroutine
    // scope and the app announcer.
    val ps = remember(id) { ProjectState(initial, scope, app.announcer) }
    var module by remember { mutableIntStateOf(0) }; val dock = remember { mutableStateOf(true) }
    val haze = rememberHazeState()

    // Flushes pending edits when the screen leaves composition or id changes, since the key then
    // disposes the old effect.
    DisposableEffect(id) { ProjectScreenDisposable(ps, app) }
    // Keyed on saveFailed, so the toast fires each time the flag becomes true, not repeatedly
    // while it stays true.
    LaunchedEffect(ps.saveFailed) { if (ps.saveFailed) { app.toast(tr("保存失败")) } }
    // Handlers are cleared on dispose so the global shortcuts never keep calling a discarded
    // state.
    DisposableEffect(ps) { Shortcuts.undo = ps::undo; Shortcuts.redo = ps::redo; ShortcutsDisposable() }
    // Runs until the effect is cancelled with ps; a 200 ms delay gives about five ticks per
    // second.
    LaunchedEffect(ps) { while (true) { delay(200); ps.tick() } }
    // Modules 2 and above turn autoAnnounce on; the two diagram modules turn it off.
    LaunchedEffect(module) { ps.autoAnnounce = module >= 2 }

    val wide = LocalWide.current
    // Shared by both layouts so the module-switch animation is defined once.
    val content = @Composable {
        // Wide layouts slide by a tenth of the height, narrow ones by a sixth of the width; going
        // from module 1 to 3 gives d = 1, so the new module enters from +1/6 width while the old
        // leaves toward -1/6.
        AnimatedContent(module, label = "module",
            transitionSpec = {
                // Slide direction follows whether the new module lies after or before the old one
                val d = if (targetState > initialState) 1 else -1
                if (wide) (slideInVertically(tween(420, easing = B3Ease)) { it / 10 * d } + fadeIn(tween(260))) togetherWith
                        (slideOutVertically(tween(420, easing = B3Ease)) { -it / 10 * d } + fadeOut(tween(180)))
                else (slideInHorizontally(tween(PAGE_MS, easing = B3Ease)) { it / 6 * d } + fadeIn(tween(260))) togetherWith
                        (slideOutHorizontally(tween(PAGE_MS, easing = B3Ease)) { -it / 6 * d } + fadeOut(tween(180)))
            }) { m ->
            ProjectScreenContent(m, ps, dock)
        }
    }
    if (wide) {
        Box(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxSize()) {
                // The selection callback writes module, which drives AnimatedContent and the
                // autoAnnounce effect.
                SideNav(dockLabels(), module, { module = it }, width = 112.dp, header = {
                    Box(Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 22.dp), contentAlignment = Alignment.Center) { LkMark(22.dp, c.ink) }
                })
                Box(Modifier.width(1.dp).fillMaxHeight().background(c.line))
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    content()
                }
            }
            // Placed after the Row inside the Box so the simulator covers both the navigation and
            // the content.
            if (ps.fullscreen != 0) FullscreenSim(ps)
        }
    } else {
        Box(Modifier.fillMaxSize()) {
            // Marks the content as the source that the dock's haze blurs behind it.
            Box(Modifier.fillMaxSize().hazeSource(haze)) { content() }
            // The dock is hidden whenever the simulator is fullscreen; it springs in from twice
            // its own height below the bottom edge.
            AnimatedVisibility(dock.value && ps.fullscreen == 0, modifier = Modifier.align(Alignment.BottomCenter),
                enter = slideInVertically(spring(0.7f, 380f)) { it * 2 } + fadeIn(),
                exit = slideOutVertically(tween(240)) { it * 2 } + fadeOut(),
            ) { GlassDock(dockLabels(), module, haze, Modifier.navigationBarsPadding().padding(horizontal = 12.dp, vertical = 10.dp)) { module = it } }
            if (ps.fullscreen != 0) FullscreenSim(ps)
        }
    }
}

@Composable
fun ProjectTopBar(ps: ProjectState, sub: String? = null, actions: @Composable RowScope.() -> Unit = {}) {
    val app = LocalApp.current
    // Back pops the app; the undo pill always comes before any caller-supplied actions.
    TopBar(ps.p.name, { app.pop() }, sub = sub) { UndoPill(ps.canUndo, ps.canRedo, ps::undo, ps::redo); actions() }
}

/**
 * Mode 1 draws the LCD letterboxed to fit; any other nonzero mode draws the LED across the whole
 * canvas. Tapping anywhere toggles the controls, which hide again after 3.5 s.
 */
@Composable
private fun FullscreenSim(ps: ProjectState) {
    var controls by remember { mutableStateOf(true) }
    var frame by remember { mutableLongStateOf(0L) }
    ImmersiveLandscape()
    BackHandler { ps.fullscreen = 0 }
    // Writes the frame timestamp on every frame; the Canvas reads it, so it redraws once per
    // frame.
    LaunchedEffect(Unit) { while (true) withFrameNanos { frame = it } }
    // Keyed on controls, so each time they are shown the 3500 ms timer restarts, and hiding them
    // cancels it.
    LaunchedEffect(controls) { if (controls) { delay(3500); controls = false } }
    Box(Modifier.fillMaxSize().background(Color.Black)
        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { controls = !controls }) {
        Canvas(Modifier.fillMaxSize()) {
            frame // read so the canvas redraws every frame
            drawIntoCanvas { cv ->
                val nc = cv.androidCanvas
                val t = ps.simT()
                if (ps.fullscreen == 1) {
                    // Uniform fit: a 400x240 LCD on a 1920x1080 canvas gives s = min(4.8, 4.5) =
                    // 4.5, drawn at 1800x1080 and offset 60 px horizontally, 0 vertically.
                    val (w, h) = LcdRenderer.size(ps.p.lcd); val s = minOf(size.width / w, size.height / h)
                    // save and restore bracket the translate and scale so they don't leak into
                    // later drawing on the same canvas.
                    nc.save(); nc.translate((size.width - w * s) / 2f, (size.height - h * s) / 2f); nc.scale(s, s)
                    LcdRenderer.draw(AndroidGfx(nc), ps.p, ps.p.lcd, ps.sim(), t, clock()); nc.restore()
                } else LedRenderer.draw(nc, ps.p, ps.p.led, ps.sim(), t, size.width, size.height)
            }
        }
        AnimatedVisibility(controls, modifier = Modifier.align(Alignment.BottomCenter),
            enter = fadeIn(), exit = fadeOut(),
        ) {
            Row(Modifier.navigationBarsPadding().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                SmallBtn(tr("◀ 上一步")) { ps.step(-1) }
                // Flips only the auto flag by copying the current sim settings.
                SmallBtn(if (ps.p.sim.auto) tr("自动 开") else tr("自动 关"), selected = ps.p.sim.auto) { ps.setSim(ps.sim().copy(auto = !ps.p.sim.auto), false) }
                SmallBtn(tr("下一步 ▶")) { ps.step(1) }
                SmallBtn(tr("退出全屏")) { ps.fullscreen = 0 }
            }
        }
    }
}

/**
 * Formats the current time as 24-hour hours and minutes; Locale.US keeps the digits ASCII on every
 * device, and a new formatter is built on each call, which in LCD mode is every frame.
 */
fun clock(): String = SimpleDateFormat("HH:mm", Locale.US).format(Date())
