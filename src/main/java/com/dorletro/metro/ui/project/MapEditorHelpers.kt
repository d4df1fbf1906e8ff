/*
 * Helper functions for a metro map editor. They cover thin read and write wrappers over Compose
 * state holders, fitting the camera to the project, screen-to-world conversion, grid snapping,
 * haptics, tap ripples and station snapping. fit reads the project bounds and the canvas size,
 * then sets Cam's scale and offset and marks it ready. toWorld inverts that same mapping.
 * snapStation applies grid snap first, then alignment to other stations, then the 45° adjustment,
 * collecting Guide segments as it goes.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Pt
import com.dorletro.metro.render.Geo
import com.dorletro.metro.render.MapRenderer
import com.dorletro.metro.render.P
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

/**
 * Each wrapper only reads or assigns .value, so writes go through Compose snapshot state and
 * notify its readers.
 */
internal fun sizeOf(size: MutableState<Size>) = size.value
internal fun setSize(size: MutableState<Size>, value: Size) { size.value = value }
internal fun toolOf(tool: MutableState<Tool>) = tool.value
internal fun setTool(tool: MutableState<Tool>, value: Tool) { tool.value = value }
internal fun selOf(sel: MutableState<Sel?>) = sel.value
internal fun setSel(sel: MutableState<Sel?>, value: Sel?) { sel.value = value }
internal fun activeLineOf(activeLine: MutableState<String?>) = activeLine.value
internal fun setActiveLine(activeLine: MutableState<String?>, value: String?) { activeLine.value = value }
internal fun placeWaypointOf(placeWaypoint: MutableState<Boolean>) = placeWaypoint.value
internal fun setPlaceWaypoint(placeWaypoint: MutableState<Boolean>, value: Boolean) { placeWaypoint.value = value }
internal fun areaDraftOf(areaDraft: MutableState<List<Pt>>) = areaDraft.value
internal fun setAreaDraft(areaDraft: MutableState<List<Pt>>, value: List<Pt>) { areaDraft.value = value }
internal fun transferFirstOf(transferFirst: MutableState<String?>) = transferFirst.value
internal fun setTransferFirst(transferFirst: MutableState<String?>, value: String?) { transferFirst.value = value }
internal fun walkTransferOf(walkTransfer: MutableState<Boolean>) = walkTransfer.value
internal fun setWalkTransfer(walkTransfer: MutableState<Boolean>, value: Boolean) { walkTransfer.value = value }
internal fun guidesOf(guides: MutableState<List<Guide>>) = guides.value
internal fun setGuides(guides: MutableState<List<Guide>>, value: List<Guide>) { guides.value = value }
internal fun panelOf(panel: MutableState<String>) = panel.value
internal fun setPanel(panel: MutableState<String>, value: String) { panel.value = value }
internal fun highlightOf(highlight: MutableState<Boolean>) = highlight.value
internal fun setHighlight(highlight: MutableState<Boolean>, value: Boolean) { highlight.value = value }
internal fun projectOf(pNow: State<Project>) = pNow.value
internal fun toolNowOf(toolNow: State<Tool>) = toolNow.value
internal fun selNowOf(selNow: State<Sel?>) = selNow.value
/**
 * Records the tap position together with a System.nanoTime stamp in a snapshot list.
 */
internal fun ripple(ripples: SnapshotStateList<Triple<Float, Float, Long>>, x: Float, y: Float) {
    ripples.add(Triple(x, y, System.nanoTime()))
}

internal fun fit(density: Density, cam: Cam, pNow: State<Project>, size: MutableState<Size>) {
    val b = MapRenderer.bounds(projectOf(pNow))
    val pad = with(density) { 40.dp.toPx() }
    // Takes the smaller of the horizontal and vertical fit, with 40dp padding on each side and
    // 90dp more reserved in height. max(…,1f) avoids dividing by a zero-size bounds. Example at
    // density 1: a 1000x800 canvas and 400x200 bounds give min(920/400, 630/200) = 2.3.
    val s = minOf((sizeOf(size).width - pad * 2) / max(b.width(), 1f),
        (sizeOf(size).height - pad * 2 - with(density) { 90.dp.toPx() }) / max(b.height(), 1f))
        .coerceIn(0.05f, 4f)
    cam.s = s
    // Centres the scaled bounds; for the example above, x = (1000 - 920)/2 - left*2.3 = 40 -
    // left*2.3.
    cam.x = (sizeOf(size).width - b.width() * s) / 2f - b.left * s
    // Vertical centring uses the height minus the reserved 90dp.
    cam.y = (sizeOf(size).height - with(density) { 90.dp.toPx() } - b.height() * s) / 2f - b.top * s
    cam.ready = true
}

/**
 * Inverts screen = world*s + offset.
 */
internal fun Cam.toWorld(o: Offset) = P((o.x - x) / s, (o.y - y) / s)

internal fun snapGrid(pNow: State<Project>, v: P) = if (projectOf(pNow).style.snapGrid)
    P(Geo.snap(v.x, projectOf(pNow).style.grid), Geo.snap(v.y, projectOf(pNow).style.grid)) else v

internal fun buzz(haptic: HapticFeedback) {
    // Fires only when Repo.haptics is on.
    if (Repo.haptics) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
}

// Snaps a station position to the grid, aligns it with other stations and with 45° to its
// neighbouring line nodes, and returns the guide lines to draw.
internal fun snapStation(pNow: State<Project>, id: String?, raw: P, tol: Float): Pair<P, List<Guide>> {
    // Grid snap runs first, and station alignment below may then override either axis.
    var v = snapGrid(pNow, raw)
    val gs = mutableListOf<Guide>()
    val pr = projectOf(pNow)
    // With guides off, only the grid-snapped point is returned.
    if (!pr.style.guides) return v to gs
    // bx and by shrink to the best distance found, so on each axis the nearest station within tol
    // wins. Distances are measured from raw, not from v.
    var bx = tol; var by = tol
    for (o in pr.stations) {
        // A null id skips nothing.
        if (o.id == id) continue
        if (kotlin.math.abs(o.x - raw.x) < bx) { bx = kotlin.math.abs(o.x - raw.x); v = P(o.x, v.y) }
        if (kotlin.math.abs(o.y - raw.y) < by) { by = kotlin.math.abs(o.y - raw.y); v = P(v.x, o.y) }
    }
    for (o in pr.stations) {
        if (o.id == id) continue
        // A second pass adds guides for every station now within 0.5 of v on an axis, extended 200
        // units past both ends.
        if (kotlin.math.abs(o.x - v.x) < 0.5f) gs.add(Guide(P(o.x, min(o.y, v.y) - 200), P(o.x, max(o.y, v.y) + 200)))
        if (kotlin.math.abs(o.y - v.y) < 0.5f) gs.add(Guide(P(min(o.x, v.x) - 200, o.y), P(max(o.x, v.x) + 200, o.y)))
    }
    // Applies only to an existing station, and only when snapAngle is positive.
    if (id != null && pr.style.snapAngle > 0) {
        for (l in pr.lines) for ((i, n) in l.nodes.withIndex()) if (n.station == id)
            for (j in listOf(i - 1, i + 1)) {
                val nb = l.nodes.getOrNull(j) ?: continue
                // A neighbour's position comes from its station when it has one, else from its own
                // x and y. A missing station is skipped.
                val q = (if (nb.station != null) pr.station(nb.station!!)?.let { P(it.x, it.y) } else P(nb.x, nb.y)) ?: continue
                val dx = v.x - q.x; val dy = v.y - q.y
                // When |dx| and |dy| differ by less than tol, y is moved so that |dy| equals |dx|,
                // keeping x and the sign of dy. Example: with q=(0,0), v=(100,95) and tol 10, v
                // becomes (100,100). Later neighbours see the adjusted v.
                if (abs(dx) > 1 && abs(dy) > 1 && abs(abs(dx) - abs(dy)) < tol) {
                    v = P(v.x, q.y + sign(dy) * abs(dx))
                    gs.add(Guide(P(q.x - sign(dx) * 200, q.y - sign(dy) * 200), P(v.x + sign(dx) * 200, v.y + sign(dy) * 200)))
                }
            }
    }
    return v to gs
}
