/*
 * Supports the map editor canvas. It zooms the camera about the view centre, hit-tests transfer
 * links and line segments at a world point, and draws the background grid and the selection
 * overlay onto an AndroidGfx. Sizes are divided by the camera scale s, so strokes, dashes and
 * handles keep a constant on-screen size at any zoom. The overlay branches on the Sel variant,
 * then adds active-line handles, the draft polyline and the tFirst ring on top.
 */
package com.dorletro.metro.ui.project

import androidx.compose.ui.geometry.Size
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
import kotlin.math.floor

/**
 * The scale is clamped to 0.05..12, and the offset is rescaled about the view centre so the world
 * point under the centre stays put. For example, with s going from 1 to 2, cx = 500 and x = 100,
 * the new x is 500 - 400*2 = -300. At a clamp limit f is 1 and nothing moves.
 */
private fun zoomBy(cam: Cam, l: Size, k: Float) {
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
private fun hitTransfer(p: Project, w: P, tol: Float): TransferLink? {
    return p.transfers.firstOrNull { t ->
        val a = p.station(t.a) ?: return@firstOrNull false
        val b = p.station(t.b) ?: return@firstOrNull false
        Geo.distToSeg(w.x, w.y, P(a.x, a.y), P(b.x, b.y)) < tol &&
                Geo.dist(w, P(a.x, a.y)) > tol && Geo.dist(w, P(b.x, b.y)) > tol
    }
}

/** Ближайший сегмент полилинии (учитывая режим и изгиб). */
private fun hitNodeSegment(p: Project, w: P, tol: Float): Pair<String, Int>? {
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

private fun drawGrid(g: AndroidGfx, p: Project, l: Float, t: Float, r: Float, b: Float, s: Float) {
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

private fun drawOverlay(g: AndroidGfx, p: Project, sel: Sel?, active: String?,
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
                    r = 8f / s + grow, fill = null, stroke = 0xFFFFAA00.toInt(), strokeW = 2.5f / s)
                // габарит подписи
                MapRenderer.labelLayout(p, st)?.rect?.let { r ->
                    val poly = listOf(r.left to r.top, r.right to r.top, r.right to r.bottom, r.left to r.bottom)
                    g.path(PathData.poly(poly, true), fill = null, stroke = 0xFFFFAA00.toInt(), strokeW = 1.5f / s,
                        cap = 0, join = 0, dash = floatArrayOf(5f / s, 4f / s))
                }
            }
        }
        is Sel.Ln -> drawOverlayLineHandles(p, g, s, active, sel.id)
        is Sel.Lb -> {
            p.labels.firstOrNull { it.id == sel.id }?.let { l ->
                val w = Measure.width(l.text.lines().maxByOrNull { it.length } ?: "", FontSpec(l.font, l.weight), l.size)
                // align 1 centres the text on l.x, 2 right-aligns it, and any other value
                // left-aligns.
                val x0 = when (l.align) { 1 -> l.x - w / 2; 2 -> l.x - w; else -> l.x }
                // The box height covers the first line's size plus 1.2*size for each extra line.
                g.rect(x0 - 6f / s, l.y - l.size - 6f / s, x0 + w + 6f / s, l.y + l.size * 0.3f + 6f / s +
                        (l.text.lines().size - 1) * l.size * 1.2f, r = 6f / s, fill = null,
                    stroke = 0xFFFFAA00.toInt(), strokeW = 2f / s)
            }
        }
        is Sel.Ar -> {
            p.areas.firstOrNull { it.id == sel.id }?.let { a ->
                g.path(PathData.poly(a.points.map { it.x to it.y }, a.closed), fill = null,
                    stroke = 0xFFFFAA00.toInt(), strokeW = 2f / s, cap = 0, join = 0,
                    dash = floatArrayOf(8f / s, 5f / s))
                a.points.forEach { pt -> g.circle(pt.x, pt.y, 7f / s, 0xFFFFFFFF.toInt(), 0xFFFFAA00.toInt(), 2.5f / s) }
            }
        }
        is Sel.Nd -> {
            drawOverlayLineHandles(p, g, s, active, sel.line)
            p.line(sel.line)?.nodes?.getOrNull(sel.idx)?.let { n ->
                g.rect(n.x - 9f / s, n.y - 9f / s, n.x + 9f / s, n.y + 9f / s, r = 3f / s,
                    fill = 0xFFFFAA00.toInt(), stroke = 0xFFFFFFFF.toInt(), strokeW = 2f / s)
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
    if (active != null && sel !is Sel.Ln) drawOverlayLineHandles(p, g, s, active, active)

    if (draft.isNotEmpty()) {
        g.path(PathData.poly(draft.map { it.x to it.y }, false), fill = null, stroke = 0xFFFFAA00.toInt(),
            strokeW = 3f / s, cap = 1, join = 1, dash = floatArrayOf(10f / s, 6f / s))
        draft.forEach { pt -> g.circle(pt.x, pt.y, 6f / s, 0xFFFFFFFF.toInt(), 0xFFFFAA00.toInt(), 2.5f / s) }
    }
    tFirst?.let { id -> p.station(id)?.let { st ->
        g.circle(st.x, st.y, 26f / s + 6f, null, 0xFFFFAA00.toInt(), 3f / s)
    } }
}
