/*
 * Builds the editor's map edits as pure Project-to-Project functions. The removal helpers either
 * filter one element out by id or hand off to MapOps. For a press at world point w, dragTarget
 * picks what to grab in a fixed priority order and records that item's starting coordinates in a
 * DragT. On each move, applyDrag adds the delta from the press point w0 to those start values,
 * snaps the result as the item's kind needs, and passes the matching mover to ps.live. Both hit
 * and snap tolerances are given in dp, converted to pixels and divided by cam.s.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.MapArea
import com.dorletro.metro.model.MapLabel
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Station
import com.dorletro.metro.model.TransferLink
import com.dorletro.metro.render.Geo
import com.dorletro.metro.render.MapRenderer
import com.dorletro.metro.render.P
import kotlin.math.abs

internal fun removeStationFrom(s: Station, p: Project): Project =
    MapOps.removeStation(p, s.id)

/**
 * Any existing link joining a and hit, in either direction, is removed before t is appended, so
 * repeating this for the same pair does not stack links.
 */
internal fun replaceTransfer(t: TransferLink, a: String, hit: Station, p: Project): Project {
    val kept = p.transfers.filterNot {
        (it.a == a && it.b == hit.id) || (it.b == a && it.a == hit.id)
    }
    return p.copy(transfers = kept + t)
}

internal fun removeNodeFrom(l: Line, i: Int, p: Project): Project =
    MapOps.removeNode(p, l.id, i)

internal fun removeTransferFrom(t: TransferLink, p: Project): Project =
    p.copy(transfers = p.transfers.filterNot { it.id == t.id })

internal fun removeLabelFrom(lb: MapLabel, p: Project): Project =
    p.copy(labels = p.labels.filterNot { it.id == lb.id })

internal fun removeLineFrom(l: Line, p: Project): Project =
    p.copy(lines = p.lines.filterNot { it.id == l.id })

internal fun removeAreaFrom(a: MapArea, p: Project): Project =
    p.copy(areas = p.areas.filterNot { it.id == a.id })

// ── Drag — pick what to grab and remember where it started ───────────────────

internal fun dragTarget(
    density: Density,
    cam: Cam,
    pNow: State<Project>,
    selNow: State<Sel?>,
    w: P
): DragT? {
    val pr = pNow.value
    // For example, at a density of 2 and cam.s of 2, 14dp becomes 28px and then a tolerance of 14.
    val tol = with(density) { 14.dp.toPx() } / cam.s
    val sel = selNow.value
    // When an area is selected, its corner points are grabbable before stations, nodes,
    // labels and the area body.
    (sel as? Sel.Ar)?.let { a ->
        pr.areas.firstOrNull { it.id == a.id }?.let { area ->
            area.points.forEachIndexed { i, p ->
                if (abs(p.x - w.x) < tol && abs(p.y - w.y) < tol)
                    // The test is a square box around each corner, and the first corner by index
                    // wins when several are in range.
                    return DragT.AreaPt(area.id, i, p.x, p.y)
            }
        }
    }
    MapRenderer.hitStation(pr, w.x, w.y, tol)?.let { return DragT.Station(it.id, it.x, it.y) }
    // Waypoints get a slightly wider reach, but stations are tried first, so a station sitting on
    // a node takes the press.
    MapRenderer.hitWaypoint(pr, w.x, w.y, tol * 1.2f)
        ?.let { (ln, i) -> val n = ln.nodes[i]; return DragT.Node(ln.id, i, n.x, n.y) }
    MapRenderer.hitLabel(pr, w.x, w.y, tol)?.let { return DragT.Label(it.id, it.x, it.y) }
    // Station name tags use half the tolerance and are tried after stations, nodes and labels.
    MapRenderer.hitStationLabel(pr, w.x, w.y, tol * 0.5f)
        ?.let { return DragT.StLabel(it.id, it.labelDx, it.labelDy) }
    // The legend card can be grabbed when it is shown and the map has lines.
    if (pr.style.showLegend && pr.lines.isNotEmpty() &&
        MapRenderer.legendRect(pr).contains(w.x, w.y))
        return DragT.Legend(pr.style.legendX, pr.style.legendY)
    // The selected area's body moves it; tried last so any other geometry wins the press.
    (sel as? Sel.Ar)?.let { s ->
        val a = pr.areas.firstOrNull { it.id == s.id } ?: return null
        // Only the selected area is moved; a press where another area is reported instead returns
        // null.
        if (MapRenderer.hitArea(pr, w.x, w.y)?.id == a.id)
            return DragT.Area(a.id, a.points)
    }
    return null
}

internal fun applyDrag(
    density: Density,
    cam: Cam,
    ps: ProjectState,
    pNow: State<Project>,
    guides: MutableState<List<Guide>>,
    haptic: HapticFeedback,
    d: DragT,
    w0: P,
    w: P
) {
    // The delta is always taken from the press point and added to the stored start values, so each
    // move is recomputed from the origin and snapping errors do not pile up across frames.
    val dx = w.x - w0.x
    val dy = w.y - w0.y
    // Snapping uses a narrower reach (10dp) than grabbing (14dp).
    val tol = with(density) { 10.dp.toPx() } / cam.s
    when (d) {
        is DragT.Station -> {
            val (wp, gs) = snapStation(pNow, d.id, P(d.x0 + dx, d.y0 + dy), tol)
            // Guides are compared by count only, so haptic feedback fires when the number of
            // guides changes, for example from 0 to 1 as an alignment appears.
            if (gs.size != guides.value.size) buzz(haptic)   // the snap guides changed
            guides.value = gs
            ps.live { p -> stationMoved(d, wp, p) }
        }
        // Station name tags move by the raw delta, without grid snapping.
        is DragT.StLabel -> ps.live { p -> labelOffsetMoved(d, dx, dy, p) }
        // Line nodes + free labels snap to the grid.
        is DragT.Node -> {
            val wp = snapGrid(pNow, P(d.x0 + dx, d.y0 + dy))
            ps.live { p -> nodeMoved(d, wp, p) }
        }
        is DragT.Label -> {
            val wp = snapGrid(pNow, P(d.x0 + dx, d.y0 + dy))
            ps.live { p -> labelMoved(d, wp, p) }
        }
        is DragT.Area -> {
            // The whole area moves by the delta, snapped to the grid when snapping is on.
            val p0 = pNow.value
            // The delta is snapped rather than each point, so every point moves by the same amount
            // and the shape stays intact.
            val sdx = if (p0.style.snapGrid) Geo.snap(dx, p0.style.grid) else dx
            val sdy = if (p0.style.snapGrid) Geo.snap(dy, p0.style.grid) else dy
            ps.live { p -> applyAreaDrag(d, sdx, sdy, p) }
        }
        is DragT.AreaPt -> {
            val wp = snapGrid(pNow, P(d.x0 + dx, d.y0 + dy))
            ps.live { p -> applyAreaPointDrag(d, wp, p) }
        }
        is DragT.Legend -> ps.live { p -> applyLegendDrag(d, dx, dy, p) }
    }
}

/**
 * The point arrives already snapped by applyDrag and is written as is.
 */
internal fun stationMoved(d: DragT.Station, v: P, p: Project): Project =
    MapOps.updStation(p, d.id) { s -> s.copy(x = v.x, y = v.y) }

/** Moves a station's name tag by the drag delta from its starting offset. */
internal fun labelOffsetMoved(d: DragT.StLabel, dx: Float, dy: Float, p: Project): Project =
    MapOps.updStation(p, d.id) { s -> s.copy(labelDx = d.dx0 + dx, labelDy = d.dy0 + dy) }

/**
 * Only the node at d.idx is replaced; every other node is kept unchanged.
 */
internal fun nodeMoved(d: DragT.Node, v: P, p: Project): Project =
    MapOps.updLine(p, d.line) { l ->
        l.copy(nodes = l.nodes.mapIndexed { i, n -> if (i == d.idx) n.copy(x = v.x, y = v.y) else n })
    }

/**
 * The snapped point is applied through moveLabel to the label whose id matches.
 */
internal fun labelMoved(d: DragT.Label, v: P, p: Project): Project =
    MapOps.updLabel(p, d.id) { moveLabel(v, it) }
