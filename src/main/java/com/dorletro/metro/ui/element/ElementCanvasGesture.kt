/*
 * Handles one pointer gesture on an element canvas, from first touch until every pointer lifts.
 * The touch point goes through toDesign, and the code decides whether a handle of the selected
 * element was grabbed. Two or more pointers zoom and pan the view. A single pointer, once past the
 * tap slop, moves, resizes or reshapes an element, or pans the view. While dragging, edits go to
 * onChg with false, and once more with true at the end. A gesture that never moved or pinched
 * counts as a tap and selects the element that was hit, or clears the selection.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.Dp

import com.dorletro.metro.model.ElKind
import com.dorletro.metro.model.Element
import com.dorletro.metro.model.Pt

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

internal suspend fun AwaitPointerEventScope.elementCanvasGesture(
    handleR: Dp,
    tapSlop: Float,
    w: Float,
    size: MutableState<Size>,
    h: Float,
    zoom: MutableFloatState,
    pan: MutableState<Offset>,
    els: State<List<Element>>,
    sel: State<String?>,
    onSel: State<(String?) -> Unit>,
    snap: Boolean,
    grid: Float,
    onChg: State<(List<Element>, Boolean) -> Unit>,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    val d0 = toDesign(w, size, h, zoom, pan, down.position)
    val scale = sc(w, h, size, zoom)
    // The handle radius is converted from dp to pixels and divided by scale, so handles are
    // hit-tested in design units; 12px at scale 2 gives 6, and the 1.4 factor below widens the box
    // to ±8.4.
    val hr = handleR.toPx() / scale

    // Classify grab mode at gesture start (selected element's resize/point handles take precedence).
    var mode = Drag.NONE
    var target: Element? = null
    var pointIdx = -1
    val cur = els.value.firstOrNull { it.id == sel.value }
    if (cur != null && !cur.locked) {
        // The resize handle is the bottom-right corner; POLY and LINE elements use their point
        // handles instead.
        if (abs(d0.x - (cur.x + cur.w)) < hr * 1.4f && abs(d0.y - (cur.y + cur.h)) < hr * 1.4f &&
            cur.kind != ElKind.POLY && cur.kind != ElKind.LINE
        ) {
            mode = Drag.RESIZE; target = cur
        }
        if ((cur.kind == ElKind.POLY || cur.kind == ElKind.LINE) && cur.points.isNotEmpty()) {
            // Points are stored relative to the element origin, and the loop never stops early, so
            // when handles overlap the last matching point wins.
            cur.points.forEachIndexed { i, p ->
                if (abs(d0.x - (cur.x + p.x)) < hr * 1.4f && abs(d0.y - (cur.y + p.y)) < hr * 1.4f) {
                    mode = Drag.POINT; target = cur; pointIdx = i
                }
            }
        }
    }
    // Picks the last element in list order whose bounds, widened by 2 units, contain the touch.
    val hit = els.value.lastOrNull { d0.x >= it.x - 2 && d0.x <= it.x + it.w + 2 && d0.y >= it.y - 2 && d0.y <= it.y + it.h + 2 }

    var moved = false
    // Once a second pointer took part, single-pointer drags are ignored for the rest of the gesture.
    var pinched = false
    var accum = Offset.Zero
    while (true) {
        val ev = awaitPointerEvent()
        val active = ev.changes.filter { it.pressed }
        if (active.isEmpty()) break
        if (active.size >= 2) {
            pinched = true
            val z = ev.calculateZoom(); val pp = ev.calculatePan(); val cen = ev.calculateCentroid()
            // The zoom is clamped to 0.4–8, and k is the ratio actually applied after clamping.
            val newZoom = (zoom.floatValue * z).coerceIn(0.4f, 8f)
            val k = newZoom / zoom.floatValue
            val cx = size.value.width / 2f + pan.value.x; val cy = size.value.height / 2f + pan.value.y
            // This keeps the point under the centroid fixed: with k = 2 and the centroid 100px
            // right of the view centre, pan shifts by -100, plus the fingers' own pan.
            pan.value = Offset(pan.value.x + (cen.x - cx) * (1 - k) + pp.x, pan.value.y + (cen.y - cy) * (1 - k) + pp.y)
            zoom.floatValue = newZoom
            ev.changes.forEach { it.consume() }
        } else if (!pinched) {
            val ch = active[0]
            val delta = ch.positionChange()
            // accum totals all movement since the first touch, including movement inside the slop,
            // so the dragged item follows the full displacement.
            accum += delta
            if (!moved && accum.getDistance() > tapSlop) {
                moved = true
                // The mode is decided only on the first event past the slop; dragging an
                // unselected element selects it first.
                if (mode == Drag.NONE) {
                    if (hit != null && hit.id == sel.value && !hit.locked) { mode = Drag.MOVE; target = hit }
                    else if (hit != null && !hit.locked) { onSel.value(hit.id); mode = Drag.MOVE; target = hit }
                    else mode = Drag.PAN
                }
            }
            if (moved) {
                val t = target
                when (mode) {
                    // Panning applies each event's delta, because pan is updated in place.
                    Drag.PAN -> pan.value = pan.value + ch.positionChange()
                    // Positions come from the start-of-gesture snapshot t plus accum, so repeated
                    // events don't compound.
                    Drag.MOVE -> if (t != null) onChg.value(els.value.map { if (it.id == t.id) it.copy(
                        x = sn(snap, grid, t.x + accum.x / scale),
                        y = sn(snap, grid, t.y + accum.y / scale)
                    ) else it }, false)
                    Drag.RESIZE -> if (t != null) onChg.value(els.value.map { if (it.id == t.id) it.copy(
                        w = maxOf(2f, sn(snap, grid, t.x + t.w + accum.x / scale) - t.x),
                        h = maxOf(2f, sn(snap, grid, t.y + t.h + accum.y / scale) - t.y)
                    ) else it }, false)
                    Drag.POINT -> if (t != null && pointIdx >= 0) {
                        val np = t.points[pointIdx]
                        val fx = sn(snap, grid, t.x + np.x + accum.x / scale) - t.x
                        val fy = sn(snap, grid, t.y + np.y + accum.y / scale) - t.y
                        val npts = t.points.toMutableList(); npts[pointIdx] = Pt(fx, fy)
                        // The width and height grow to the farthest point coordinates, but never
                        // below 2.
                        val nw = maxOf(2f, npts.maxOf { it.x }); val nh = maxOf(2f, npts.maxOf { it.y })
                        onChg.value(els.value.map { if (it.id == t.id) it.copy(w = nw, h = nh, points = npts) else it }, false)
                    }
                    Drag.NONE -> {}
                }
                ch.consume()
            }
        }
    }
    // Commits the final list with true, only after an element edit.
    if (!moved && !pinched) onSel.value(hit?.id)
    else if (moved && mode != Drag.PAN && mode != Drag.NONE) onChg.value(els.value, true)
}

// The same view mapping as ElementCanvas: fit scale (90% of the width, 88% of the height) times the
// view zoom, the design centred and then shifted by the pan.
private fun sc(w: Float, h: Float, size: MutableState<Size>, zoom: MutableFloatState): Float =
    min(size.value.width * 0.9f / w, size.value.height * 0.88f / h) * zoom.floatValue

private fun toDesign(w: Float, size: MutableState<Size>, h: Float, zoom: MutableFloatState, pan: MutableState<Offset>, p: Offset): Offset {
    val s = sc(w, h, size, zoom)
    val ox = (size.value.width - w * s) / 2f + pan.value.x
    val oy = (size.value.height - h * s) / 2f + pan.value.y
    return Offset((p.x - ox) / s, (p.y - oy) / s)
}

// Rounds to the nearest grid multiple when snapping is on and the grid is positive.
private fun sn(snap: Boolean, grid: Float, v: Float): Float = if (snap && grid > 0f) (v / grid).roundToInt() * grid else v
