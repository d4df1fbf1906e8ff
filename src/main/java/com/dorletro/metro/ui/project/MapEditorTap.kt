/*
 * Turns a tap at world point w into a map edit chosen by the current tool: selecting the nearest
 * object, placing stations, extending the active line, adding labels, collecting area vertices,
 * pairing stations for transfers, or erasing. Multi-tap tools keep their progress between calls in
 * the passed-in state holders activeLine, areaDraft and transferFirst. Hit tests read a project
 * snapshot, and every change goes through ps.edit with a lambda that returns the new project.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.LineNode
import com.dorletro.metro.model.MapArea
import com.dorletro.metro.model.MapLabel
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Pt
import com.dorletro.metro.model.Station
import com.dorletro.metro.model.TransferLink
import com.dorletro.metro.render.Geo
import com.dorletro.metro.render.MapRenderer
import com.dorletro.metro.render.P
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.tr

/**
 * Gives the last node's world position: a station node uses that station's coordinates, a free
 * waypoint its own x and y. Returns null if the line is missing, has no nodes, or names a station
 * that is missing.
 */
internal fun lastNodePoint(pNow: State<Project>, lineId: String): P? {
    val line = pNow.value.line(lineId) ?: return null
    return line.nodes.lastOrNull()?.let { n ->
        val sid = n.station
        if (sid != null) pNow.value.station(sid)?.let { st -> P(st.x, st.y) } else P(n.x, n.y)
    }
}

internal fun handleMapTap(
    density: Density, cam: Cam, ps: ProjectState, app: com.dorletro.metro.ui.AppState,
    pNow: State<Project>, toolNow: State<Tool>,
    sel: MutableState<Sel?>, panel: MutableState<String>,
    ripples: androidx.compose.runtime.snapshots.SnapshotStateList<Triple<Float, Float, Long>>,
    haptic: androidx.compose.ui.hapticfeedback.HapticFeedback,
    activeLine: MutableState<String?>, placeWaypoint: MutableState<Boolean>,
    areaDraft: MutableState<List<Pt>>, transferFirst: MutableState<String?>, walkTransfer: MutableState<Boolean>,
    w: P
) {
    // The 14 dp tolerance is divided by camera scale so it stays the same size on screen; for
    // example, 42 px at scale 2 gives 21 world units.
    val pr = pNow.value; val tool = toolNow.value; val tol = with(density) { 14.dp.toPx() } / cam.s
    when (tool) {
        Tool.SELECT -> {
            // The first match wins, in this order: stations, waypoints (1.2× tolerance), labels,
            // station name labels (0.5× tolerance), transfers, lines, and finally areas, which
            // take no tolerance.
            sel.value = MapRenderer.hitStation(pr, w.x, w.y, tol)?.let { Sel.St(it.id) }
                ?: MapRenderer.hitWaypoint(pr, w.x, w.y, tol * 1.2f)?.let { Sel.Nd(it.first.id, it.second) }
                ?: MapRenderer.hitLabel(pr, w.x, w.y, tol)?.let { Sel.Lb(it.id) }
                ?: (MapRenderer.hitStationLabel(pr, w.x, w.y, tol * 0.5f))?.let { Sel.St(it.id) }
                ?: hitTransfer(pr, w, tol)?.let { Sel.Tr(it.id) }
                ?: MapRenderer.hitLine(pr, w.x, w.y, tol)?.let { Sel.Ln(it.first.id) }
                ?: MapRenderer.hitArea(pr, w.x, w.y)?.let { Sel.Ar(it.id) }
            // The panel is cleared only when nothing was hit.
            if (sel.value == null) panel.value = ""
        }
        Tool.STATION -> {
            val hit = MapRenderer.hitStation(pr, w.x, w.y, tol)
            if (hit != null) { sel.value = Sel.St(hit.id); return }
            // The segment test uses the raw tap, but the new station is placed at the snapped
            // point.
            val snapped = snapStation(pNow, null, w, tol).first
            // 落在某线两节点之间则插入该线
            val seg = hitNodeSegment(pr, w, tol)
            ps.edit { p ->
                val (np, st) = MapOps.newStation(p, snapped.x, snapped.y); sel.value = Sel.St(st.id)
                // The station is inserted right after node index seg.second.
                if (seg != null) MapOps.insertNode(np, seg.first, seg.second + 1, LineNode(st.id)) else np
            }
            ripple(ripples, snapped.x, snapped.y); buzz(haptic)
        }
        Tool.LINE -> {
            // The active line is reused only while it still exists in the project; otherwise a new
            // line is created and made active.
            var lid = activeLine.value?.takeIf { pr.line(it) != null }
            if (lid == null) {
                ps.edit { p -> val (np, l) = MapOps.newLine(p); lid = l.id; np }
                activeLine.value = lid
            }
            val id = lid ?: return
            // This reads pNow.value rather than pr, because the pr snapshot cannot contain a line
            // created just above.
            val hit = MapRenderer.hitStation(pNow.value, w.x, w.y, tol)
            val line = pNow.value.line(id) ?: return
            if (hit != null) {
                val last = line.nodes.lastOrNull()
                // Tapping the station already at the end does nothing, so no zero-length segment
                // is added.
                if (last?.station == hit.id) return
                // Tapping the first station of a line with at least three nodes closes the loop,
                // ends drawing and selects the line; shorter lines just append it.
                if (line.nodes.size >= 3 && line.nodes.firstOrNull()?.station == hit.id) {
                    ps.edit("line") { p -> MapOps.updLine(p, id) { it.copy(loop = true) } }
                    app.toast(tr("已闭合为环线")); activeLine.value = null; sel.value = Sel.Ln(id); return
                }
                ps.edit { p -> MapOps.appendNode(p, id, LineNode(hit.id)) }
                ripple(ripples, hit.x, hit.y)
            } else {
                var pt = w
                // The angle snap is measured from the previous node and runs before the grid snap,
                // so the grid decides the final position.
                lastNodePoint(pNow, id)?.let { prev -> if (pNow.value.style.snapAngle > 0) pt = Geo.snapAngle(prev, pt, pNow.value.style.snapAngle) }
                pt = snapGrid(pNow, pt)
                ripple(ripples, pt.x, pt.y)
                // Waypoint mode appends a free node; otherwise a new station is created at the
                // point and appended.
                if (placeWaypoint.value) ps.edit { p -> MapOps.appendNode(p, id, LineNode(x = pt.x, y = pt.y)) }
                else ps.edit { p -> val (np, st) = MapOps.newStation(p, pt.x, pt.y); MapOps.appendNode(np, id, LineNode(st.id)) }
            }
            buzz(haptic)
        }
        Tool.TEXT -> {
            val hit = MapRenderer.hitLabel(pr, w.x, w.y, tol)
            if (hit != null) { sel.value = Sel.Lb(hit.id); return }
            val g = snapGrid(pNow, w)
            val l = MapLabel(text = tr("文字"), x = g.x, y = g.y, color = pr.style.labelColor)
            ps.edit { p -> p.copy(labels = p.labels + l) }
            ripple(ripples, g.x, g.y); sel.value = Sel.Lb(l.id)
        }
        Tool.AREA -> { val g = snapGrid(pNow, w); areaDraft.value = areaDraft.value + Pt(g.x, g.y); ripple(ripples, g.x, g.y); buzz(haptic) }
        Tool.TRANSFER -> {
            // Taps off stations are ignored. The first tap stores a station id, and a tap on a
            // different station creates the link and resets; tapping the same station again keeps
            // waiting.
            val hit = MapRenderer.hitStation(pr, w.x, w.y, tol) ?: return
            val a = transferFirst.value
            if (a == null) transferFirst.value = hit.id
            else if (a != hit.id) {
                val tl = TransferLink(a = a, b = hit.id, walk = walkTransfer.value)
                ps.edit { p -> replaceTransfer(tl, a, hit, p) }
                transferFirst.value = null; app.toast(tr("已建立换乘通道")); buzz(haptic)
            }
        }
        Tool.ERASE -> {
            // 立即删除；删线时提示可撤销
            MapRenderer.hitStation(pr, w.x, w.y, tol)?.let { st -> ps.edit { p -> removeStationFrom(st, p) }; sel.value = null; return }
            MapRenderer.hitWaypoint(pr, w.x, w.y, tol)?.let { (l, i) -> ps.edit { p -> removeNodeFrom(l, i, p) }; return }
            MapRenderer.hitLabel(pr, w.x, w.y, tol)?.let { lb -> ps.edit { p -> removeLabelFrom(lb, p) }; return }
            hitTransfer(pr, w, tol)?.let { tl -> ps.edit { p -> removeTransferFrom(tl, p) }; return }
            MapRenderer.hitLine(pr, w.x, w.y, tol)?.let { (l, _) -> ps.edit { p -> removeLineFrom(l, p) }; app.toast(tr("已删除「{0}」，可撤销", l.name.main)); return }
            // Areas are tried last, so a tap on a line lying over an area removes the line.
            MapRenderer.hitArea(pr, w.x, w.y)?.let { ar -> ps.edit { p -> removeAreaFrom(ar, p) }; return }
        }
    }
}
