package com.dorletro.metro.ui.project

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntSize
import com.dorletro.metro.model.MapLabel
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Pt
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.Geo
import com.dorletro.metro.render.MapOpts
import com.dorletro.metro.render.MapRenderer
import com.dorletro.metro.render.P
import com.dorletro.metro.render.androidCanvas

/**
 * Returns a copy of the label placed at the point's x and y, with its other fields unchanged.
 */
internal fun moveLabel(v: P, l: MapLabel): MapLabel = l.copy(x = v.x, y = v.y)

/**
 * Offsets the points captured when the drag began (v.pts) by the total drag delta, rather than the
 * current points, so calling this on every move event does not add up the offsets.
 */
internal fun applyAreaDrag(v: DragT.Area, dx: Float, dy: Float, p: Project): Project = MapOps.updArea(p, v.id) { a ->
    a.copy(points = v.pts.map { Pt(it.x + dx, it.y + dy) })
}

/**
 * Only the vertex at v.idx moves to s; if v.idx matches no index, the area keeps its points as
 * they are.
 */
internal fun applyAreaPointDrag(v: DragT.AreaPt, s: P, p: Project): Project = MapOps.updArea(p, v.id) { a ->
    a.copy(points = a.points.mapIndexed { i, q -> if (i == v.idx) Pt(s.x, s.y) else q })
}

/**
 * Like the area drag, this uses the legend's start position (x0, y0) plus the total delta, so
 * repeated calls stay idempotent.
 */
internal fun applyLegendDrag(v: DragT.Legend, dx: Float, dy: Float, p: Project): Project = p.copy(style = p.style.copy(legendX = v.x0 + dx, legendY = v.y0 + dy))

internal fun storeCanvasSize(size: MutableState<Size>, it: IntSize) {
    size.value = Size(it.width.toFloat(), it.height.toFloat())
}

/**
 * Scales the zoom by k, clamped to 0.05..12, and keeps the world point under `at` fixed on screen.
 * Example: s=1, x=0, k=2, at.x=100 gives ns=2, f=2, x=-100, so world 100 still maps to screen 100.
 * Near the limit, s=10 with k=2 clamps ns to 12, so f=1.2.
 */
internal fun zoomAt(cam: Cam, k: Float, at: Offset) {
    val ns = (cam.s * k).coerceIn(0.05f, 12f)
    val f = ns / cam.s
    cam.x = at.x - (at.x - cam.x) * f
    cam.y = at.y - (at.y - cam.y) * f
    cam.s = ns
}

internal fun DrawScope.drawCanvasContent(
    p: Project,
    cam: Cam,
    selPop: Animatable<Float, AnimationVector1D>,
    tick: MutableLongState,
    ripples: SnapshotStateList<Triple<Float, Float, Long>>,
    size: MutableState<Size>,
    highlight: MutableState<Boolean>,
    sel: MutableState<Sel?>,
    activeLine: MutableState<String?>,
    tool: MutableState<Tool>,
    areaDraft: MutableState<List<Pt>>,
    transferFirst: MutableState<String?>,
    guides: MutableState<List<Guide>>,
) {
    val cv = drawContext.canvas
    val nc = cv.androidCanvas
    // The background fills the whole canvas in screen space before the camera transform is
    // applied; restore() at the end undoes that transform.
    nc.drawColor(p.style.background.toInt())
    nc.save()
    nc.translate(cam.x, cam.y)
    nc.scale(cam.s, cam.s)
    val g = AndroidGfx(nc)
    // Inverts the translate and scale to get the visible world rectangle, so drawGrid only covers
    // what is on screen.
    val l0 = -cam.x / cam.s; val t0 = -cam.y / cam.s; val r0 = l0 + size.value.width / cam.s; val b0 = t0 + size.value.height / cam.s
    drawGrid(g, p, l0, t0, r0, b0, cam.s)
    // The line is highlighted only when the flag is on and the current selection is a line.
    val hl = if (highlight.value) (sel.value as? Sel.Ln)?.id else null
    MapRenderer.draw(g, p, MapOpts(highlightLine = hl))
    // 编辑覆盖层
    val s = sel.value
    val a = activeLine.value
    // The active line is passed to the overlay only while the LINE tool is chosen.
    drawOverlay(g, p, s, if (tool.value == Tool.LINE) a else null, areaDraft.value, transferFirst.value, guides.value, cam.s, selPop.value)
    // ripples（米坐标里用恒像素）
    val now = tick.longValue
    ripples.forEach { (rx, ry, start) ->
        val progress = ((now - start) / 520_000_000f).coerceIn(0f, 1f)
        // Cubic ease-out: progress=0.5 gives k=0.875, so the ring grows fast at first.
        val k = 1f - (1f - progress) * (1f - progress) * (1f - progress)
        val al = ((1f - progress) * 200).toInt().coerceIn(0, 255)
        // The radius (10 to 56) and stroke (4 down to 0.5) are divided by cam.s so they keep a
        // fixed pixel size at any zoom. Alpha falls from 200 to 0 and is ORed into the top byte of
        // the colour.
        g.circle(rx, ry, (10f + 46f * k) / cam.s, null, 0xFFAA00.toInt() or (al shl 24), (0.5f + 3.5f * (1f - progress)) / cam.s)
    }
    nc.restore()
}

/**
 * The new content fades in over 220 ms while sliding down from a third of its height above; the
 * old content fades out over 120 ms.
 */
internal fun toolHintTransition(scope: AnimatedContentTransitionScope<Tool>): ContentTransform = fadeIn(tween(220)) + slideInVertically { -it / 3 } togetherWith fadeOut(tween(120))

internal fun toggleSnapGrid(v: Project): Project = v.copy(style = v.style.copy(snapGrid = !v.style.snapGrid))

internal fun selectItem(sel: MutableState<Sel?>, it: Sel?) {
    sel.value = it
}

internal fun openPanel(panel: MutableState<String>, it: String) {
    panel.value = it
}

/**
 * Choosing a line also switches to the LINE tool and clears any selection.
 */
internal fun pickLine(activeLine: MutableState<String?>, tool: MutableState<Tool>, sel: MutableState<Sel?>, id: String) {
    activeLine.value = id
    tool.value = Tool.LINE
    sel.value = null
}

internal fun drawLineHandles(p: Project, g: AndroidGfx, s: Float, active: String?, id: String) {
    // If the line id is unknown, the function returns and draws nothing.
    val line = p.line(id) ?: return
    // The halo is the line's width plus 10 screen pixels.
    g.path(Geo.linePath(p, line), null, 0x55FFAA00, line.width + 10f / s)
    line.nodes.forEachIndexed { i, n ->
        if (n.station != null) {
            val st = p.station(n.station)
            if (st != null) {
                // 活动线路的末端站
                if (i == line.nodes.size - 1 && id == active) {
                    g.circle(st.x, st.y, 22f / s + 8f, null, 0xFFFFAA00.toInt(), 3f / s)
                }
            }
        } else {
            // A node without a station gets a square handle of 12 screen pixels.
            g.rect(n.x - 6f / s, n.y - 6f / s, n.x + 6f / s, n.y + 6f / s, 2f / s, 0xFFFFFFFF.toInt(), 0xFFFFAA00.toInt(), 2.5f / s)
        }
    }
}
