/*
 * Supports the map editor canvas. It zooms the camera about the view centre, hit-tests transfer
 * links and line segments at a world point, and draws the background grid and the selection
 * overlay onto an AndroidGfx. Sizes are divided by the camera scale s, so strokes, dashes and
 * handles keep a constant on-screen size at any zoom. The overlay branches on the Sel variant,
 * then adds active-line handles, the draft polyline and the tFirst ring on top.
 */
package com.dorletro.metro.ui.project

import androidx.compose.ui.draw.clipToBounds
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.MapArea
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Pt
import com.dorletro.metro.model.Routing
import com.dorletro.metro.model.TransferLink
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.FontSpec
import com.dorletro.metro.render.Geo
import com.dorletro.metro.render.MapRenderer
import com.dorletro.metro.render.Measure
import com.dorletro.metro.render.P
import com.dorletro.metro.render.PathData
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.LocalWide
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.hScroll
import com.dorletro.metro.ui.components.wheelZoom
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr
import kotlin.math.floor

/**
 * The map editor module: a camera canvas driven by handleMapGestures and drawn by
 * drawCanvasContent, a tool bar with per-tool toggles, zoom/fit/snap/highlight buttons, the top bar
 * with the lines/style/export panels, and MapPanels as a side column (wide) or a sheet (narrow).
 * The dock is hidden while a panel is open.
 */
@Composable
fun MapEditor(ps: ProjectState, setDock: (Boolean) -> Unit) {
    val app = LocalApp.current; val c = B3.c; val wide = LocalWide.current
    val density = LocalDensity.current; val haptic = LocalHapticFeedback.current
    val slop = LocalViewConfiguration.current.touchSlop
    val cam = remember(ps) { Cam() }
    val size = remember { mutableStateOf(Size.Zero) }
    val tool = remember { mutableStateOf(Tool.SELECT) }
    val sel = remember { mutableStateOf<Sel?>(null) }
    val panel = remember { mutableStateOf("") }
    val activeLine = remember { mutableStateOf<String?>(null) }
    val transferFirst = remember { mutableStateOf<String?>(null) }
    val placeWaypoint = remember { mutableStateOf(false) }
    val walkTransfer = remember { mutableStateOf(false) }
    val highlight = remember { mutableStateOf(false) }
    val areaDraft = remember { mutableStateOf(listOf<Pt>()) }
    val guides = remember { mutableStateOf(listOf<Guide>()) }
    val ripples = remember { mutableStateListOf<Triple<Float, Float, Long>>() }
    val tick = remember { mutableLongStateOf(0L) }
    val selPop = remember { Animatable(1f) }
    // The gesture loop outlives recompositions, so it reads these instead of captured values;
    // pNow reads ps.p live, so a tap sees an edit made earlier in the same tap.
    val pNow = remember(ps) { derivedStateOf { ps.p } }; val toolNow = rememberUpdatedState(tool.value); val selNow = rememberUpdatedState(sel.value)

    // Frames run only while ripples are alive; each one ends 520 ms after its tap.
    LaunchedEffect(ripples.size) {
        while (ripples.isNotEmpty()) withFrameNanos { tick.longValue = System.nanoTime(); ripples.removeAll { tick.longValue - it.third > 520_000_000L } }
    }
    LaunchedEffect(sel.value) { if (sel.value != null) { selPop.snapTo(0f); selPop.animateTo(1f, tween(260)) } }
    // A transfer pair never carries over to another tool.
    LaunchedEffect(tool.value) { transferFirst.value = null }
    val open = sel.value != null || panel.value.isNotEmpty()
    LaunchedEffect(open) { setDock(!open) }
    LaunchedEffect(size.value) { if (!cam.ready && size.value.width > 0f) fit(density, cam, pNow, size) }

    Column(Modifier.fillMaxSize()) {
        ProjectTopBar(ps, tr(tool.value.label)) {
            SmallBtn(tr("线路")) { openPanel(panel, "lines"); selectItem(sel, null) }
            SmallBtn(tr("样式")) { openPanel(panel, "style"); selectItem(sel, null) }
            SmallBtn(tr("导出")) { openPanel(panel, "export"); selectItem(sel, null) }
        }
        Row(Modifier.fillMaxWidth().weight(1f)) {
            Box(Modifier.weight(1f).fillMaxHeight()) {
                Canvas(Modifier.fillMaxSize().clipToBounds().testTag("map")
                    .onSizeChanged { storeCanvasSize(size, it) }
                    .wheelZoom { k, at -> zoomAt(cam, k, at) }
                    .pointerInput(ps) {
                        awaitEachGesture {
                            handleMapGestures(ps, cam, slop, guides, toolNow, density, pNow, selNow, sel, haptic, app, panel,
                                ripples, activeLine, placeWaypoint, areaDraft, transferFirst, walkTransfer)
                        }
                    }) {
                    drawCanvasContent(ps.p, cam, selPop, tick, ripples, size, highlight, sel, activeLine, tool, areaDraft, transferFirst, guides)
                }
                AnimatedContent(tool.value, Modifier.align(Alignment.TopCenter).padding(12.dp),
                    transitionSpec = { toolHintTransition(this) }, label = "hint") { t ->
                    Text(tr(t.hint), color = c.inkMuted, style = T.caption)
                }
                Column(Modifier.align(Alignment.CenterEnd).padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    SmallBtn("+") { zoomBy(cam, size.value, 1.25f) }
                    SmallBtn("−") { zoomBy(cam, size.value, 0.8f) }
                    SmallBtn(tr("全图")) { fit(density, cam, pNow, size) }
                    SmallBtn(tr("吸附"), selected = ps.p.style.snapGrid) { ps.edit { toggleSnapGrid(it) } }
                    SmallBtn(tr("高亮"), selected = highlight.value) { highlight.value = !highlight.value }
                }
                Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding()
                    .padding(start = 12.dp, end = 12.dp, bottom = if (wide) 12.dp else 90.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        when (tool.value) {
                            Tool.LINE -> {
                                SmallBtn(tr("拐点"), selected = placeWaypoint.value) { placeWaypoint.value = !placeWaypoint.value }
                                if (activeLine.value != null) SmallBtn(tr("完成这条线")) { activeLine.value = null }
                            }
                            Tool.TRANSFER -> SmallBtn(tr("步行通道"), selected = walkTransfer.value) { walkTransfer.value = !walkTransfer.value }
                            Tool.AREA -> if (areaDraft.value.isNotEmpty()) {
                                SmallBtn(tr("完成区域"), enabled = areaDraft.value.size >= 3) {
                                    val a = MapArea(points = areaDraft.value)
                                    ps.edit { it.copy(areas = it.areas + a) }; areaDraft.value = emptyList(); selectItem(sel, Sel.Ar(a.id))
                                }
                            }
                            else -> {}
                        }
                    }
                    Row(Modifier.padding(top = 6.dp).hScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Tool.entries.forEach { t -> SmallBtn(tr(t.label), selected = tool.value == t) { tool.value = t } }
                    }
                }
            }
            if (wide && open) MapPanels(ps, sel.value, panel.value, { selectItem(sel, it) }, { openPanel(panel, it) },
                { pickLine(activeLine, tool, sel, it) }, side = true)
        }
    }
    if (!wide) MapPanels(ps, sel.value, panel.value, { selectItem(sel, it) }, { openPanel(panel, it) },
        { pickLine(activeLine, tool, sel, it) })
}

/**
 * The scale is clamped to 0.05..12, and the offset is rescaled about the view centre so the world
 * point under the centre stays put. For example, with s going from 1 to 2, cx = 500 and x = 100,
 * the new x is 500 - 400*2 = -300. At a clamp limit f is 1 and nothing moves.
 */
internal fun zoomBy(cam: Cam, l: Size, k: Float) {
    val s = (cam.s * k).coerceIn(0.05f, 12f)
    val f = s / cam.s
    val cx = l.width / 2f
    val cy = l.height / 2f
    cam.x = cx - (cx - cam.x) * f
    cam.y = cy - (cy - cam.y) * f
    cam.s = s
}

/**
 * A link matches when the point is within tol of its segment but farther than tol from both end
 * stations, so taps near a station don't pick the link. Links with a missing station are skipped,
 * and the first match in list order wins.
 */
internal fun hitTransfer(p: Project, w: P, tol: Float): TransferLink? {
    return p.transfers.firstOrNull { t ->
        val a = p.station(t.a) ?: return@firstOrNull false
        val b = p.station(t.b) ?: return@firstOrNull false
        Geo.distToSeg(w.x, w.y, P(a.x, a.y), P(b.x, b.y)) < tol &&
                Geo.dist(w, P(a.x, a.y)) > tol && Geo.dist(w, P(b.x, b.y)) > tol
    }
}

/** Ближайший сегмент полилинии (учитывая режим и изгиб). */
internal fun hitNodeSegment(p: Project, w: P, tol: Float): Pair<String, Int>? {
    // best and bd keep the nearest segment over all visible lines. A hit must lie within tol plus
    // half the line width.
    var best: Pair<String, Int>? = null
    var bd = Float.MAX_VALUE
    for (l in p.lines) {
        if (l.hidden) continue
        val pts = Geo.nodePoints(p, l)
        if (pts.size < 2) continue
        // For looped lines the first point is appended so the closing segment is tested too.
        val all = if (l.loop) pts + pts.first() else pts
        for (i in 0 until all.size - 1) {
            val a = all[i]; val b = all[i + 1]
            // The bend is read from node i, and the returned index i is that segment's starting
            // node.
            val bend = l.nodes.getOrNull(i)?.bend ?: 0
            val mid = Geo.corner(a, b, bend)
            // Only octilinear routing inserts the corner point; other routings test a straight
            // segment.
            val seg = listOf(a) + listOfNotNull(if (l.routing == Routing.OCTILINEAR) mid else null) + b
            val d = Geo.distToPolyline(w.x, w.y, seg).first.toFloat()
            if (d < tol + l.width / 2 && d < bd) { bd = d; best = l.id to i }
        }
    }
    return best
}

// ------------------ сетка ------------------

internal fun drawGrid(g: AndroidGfx, p: Project, l: Float, t: Float, r: Float, b: Float, s: Float) {
    val st = p.style
    // Style 2 hides the grid. A non-positive or NaN spacing, or an unusable scale, also returns
    // here, which keeps the doubling loop below from never ending.
    if (st.gridStyle == 2 || !(st.grid > 0f) || !s.isFinite() || s <= 0f) return
    val gsz = st.grid; val m = st.gridMajor.coerceAtLeast(1)
    val bg = st.background
    // The red channel of the ARGB background picks light strokes when it is below 100.
    val r8 = (bg ushr 16) and 0xFF
    val dark = r8 < 100
    val lineC = if (dark) 0x18FFFFFF else 0x14000000
    val majC = if (dark) 0x30FFFFFF else 0x26000000
    // не рисуем мельче ~9px на экране
    var step = gsz; while (step * s < 9f) step *= 2f
    // Start points snap down to a multiple of step so lines stay aligned while panning.
    val x0 = floor(l / step) * step; val y0 = floor(t / step) * step
    if (st.gridStyle == 1) {
        var y = y0
        while (y <= b) {
            var x = x0
            while (x <= r) {
                // Major marks are counted in base grid units, not in step. With gsz 10 and m 5, x
                // = 50 gives round(5) % 5 == 0.
                val isMajor = Math.round(x / gsz) % m == 0 && Math.round(y / gsz) % m == 0
                g.circle(x, y, (if (isMajor) 2.4f else 1.4f) / s, if (isMajor) majC else lineC)
                x += step
            }
            y += step
        }
        return
    }
    var x = x0
    while (x <= r) {
        val major = Math.round(x / gsz) % m == 0
        g.line(x, t, x, b, if (major) majC else lineC, (if (major) 1.4f else 1f) / s, 0)
        x += step
    }
    var y = y0
    while (y <= b) {
        val major = Math.round(y / gsz) % m == 0
        g.line(l, y, r, y, if (major) majC else lineC, (if (major) 1.4f else 1f) / s, 0)
        y += step
    }
}

// ------------------ оверлей редактора ------------------

internal fun drawOverlay(g: AndroidGfx, p: Project, sel: Sel?, active: String?,
                        draft: List<Pt>, tFirst: String?, guides: List<Guide>,
                        s: Float, pop: Float) {
    // At pop 0 the station frame is 14 screen px larger, shrinking to its normal size as pop
    // reaches 1.
    val grow = (1f - pop) * 14f / s

    for (gd in guides) g.line(gd.a.x, gd.a.y, gd.b.x, gd.b.y, 0xCC2E9BFF.toInt(), 1.5f / s, 0, floatArrayOf(6f / s, 4f / s))

    when (sel) {
        is Sel.St -> {
            p.station(sel.id)?.let { st ->
                val ex = MapRenderer.iconExtent(p, st, Net.linesAt(p, st.id), MapRenderer.labelDir(p, st))
                g.rect(st.x - ex.first - 6f / s - grow, st.y - ex.second - 6f / s - grow,
                    st.x + ex.first + 6f / s + grow, st.y + ex.second + 6f / s + grow,
                    rx = 8f / s + grow, fill = null, stroke = 0xFFFFAA00.toInt(), sw = 2.5f / s)
                // габарит подписи
                MapRenderer.labelLayout(p, st)?.rect?.let { r ->
                    val poly = listOf(r.left to r.top, r.right to r.top, r.right to r.bottom, r.left to r.bottom)
                    g.path(PathData.poly(poly, true), fill = null, stroke = 0xFFFFAA00.toInt(), sw = 1.5f / s,
                        cap = 0, join = 0, dash = floatArrayOf(5f / s, 4f / s))
                }
            }
        }
        is Sel.Ln -> drawLineHandles(p, g, s, active, sel.id)
        is Sel.Lb -> {
            p.labels.firstOrNull { it.id == sel.id }?.let { l ->
                val w = Measure.width(l.text.lines().maxByOrNull { it.length } ?: "", FontSpec(l.font, l.weight), l.size)
                // align 1 centres the text on l.x, 2 right-aligns it, and any other value
                // left-aligns.
                val x0 = when (l.align) { 1 -> l.x - w / 2; 2 -> l.x - w; else -> l.x }
                // The box height covers the first line's size plus 1.2*size for each extra line.
                g.rect(x0 - 6f / s, l.y - l.size - 6f / s, x0 + w + 6f / s, l.y + l.size * 0.3f + 6f / s +
                        (l.text.lines().size - 1) * l.size * 1.2f, rx = 6f / s, fill = null,
                    stroke = 0xFFFFAA00.toInt(), sw = 2f / s)
            }
        }
        is Sel.Ar -> {
            p.areas.firstOrNull { it.id == sel.id }?.let { a ->
                g.path(PathData.poly(a.points.map { it.x to it.y }, a.closed), fill = null,
                    stroke = 0xFFFFAA00.toInt(), sw = 2f / s, cap = 0, join = 0,
                    dash = floatArrayOf(8f / s, 5f / s))
                a.points.forEach { pt -> g.circle(pt.x, pt.y, 7f / s, 0xFFFFFFFF.toInt(), 0xFFFFAA00.toInt(), 2.5f / s) }
            }
        }
        is Sel.Nd -> {
            drawLineHandles(p, g, s, active, sel.line)
            p.line(sel.line)?.nodes?.getOrNull(sel.idx)?.let { n ->
                g.rect(n.x - 9f / s, n.y - 9f / s, n.x + 9f / s, n.y + 9f / s, rx = 3f / s,
                    fill = 0xFFFFAA00.toInt(), stroke = 0xFFFFFFFF.toInt(), sw = 2f / s)
            }
        }
        is Sel.Tr -> {
            p.transfers.firstOrNull { it.id == sel.id }?.let { t ->
                val a = p.station(t.a); val b = p.station(t.b)
                if (a != null && b != null) g.line(a.x, a.y, b.x, b.y, 0x55FFAA00, 30f / s + 10f, 1)
            }
        }
        null -> {}
    }

    // Skips the selected line so its handles aren't drawn twice.
    if (active != null && sel !is Sel.Ln) drawLineHandles(p, g, s, active, active)

    if (draft.isNotEmpty()) {
        g.path(PathData.poly(draft.map { it.x to it.y }, false), fill = null, stroke = 0xFFFFAA00.toInt(),
            sw = 3f / s, cap = 1, join = 1, dash = floatArrayOf(10f / s, 6f / s))
        draft.forEach { pt -> g.circle(pt.x, pt.y, 6f / s, 0xFFFFFFFF.toInt(), 0xFFFFAA00.toInt(), 2.5f / s) }
    }
    tFirst?.let { id -> p.station(id)?.let { st ->
        g.circle(st.x, st.y, 26f / s + 6f, null, 0xFFFFAA00.toInt(), 3f / s)
    } }
}
