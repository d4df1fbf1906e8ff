/*
 * Runs one pointer gesture from the first touch until every pointer lifts, and picks a mode along
 * the way. Two or more fingers pan and zoom the camera. Single-finger motion past slop drags the
 * element under the start point when the select tool is active, and pans the camera otherwise. A
 * touch with no such motion ends as a tap. A drag is wrapped in ps.begin and ps.end, and guides
 * are cleared when it ends.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.Density

import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Pt
import com.dorletro.metro.ui.AppState

/**
 * 画布手势总分发：多指捏合平移缩放 / 按住移动 拖动元素(站点·标签·节点) / 单击放置·编辑。
 * 两指变化即刻进入平移缩放；单指仅在超过 slop 的移动距离后才进入单指手势，与点击区分。
 */
internal suspend fun AwaitPointerEventScope.handleMapGestures(
    ps: ProjectState,
    cam: Cam,
    slop: Float,
    guides: MutableState<List<Guide>>,
    toolNow: State<Tool>,
    density: Density,
    pNow: State<Project>,
    selNow: State<Sel?>,
    sel: MutableState<Sel?>,
    haptic: HapticFeedback,
    app: AppState,
    panel: MutableState<String>,
    ripples: SnapshotStateList<Triple<Float, Float, Long>>,
    activeLine: MutableState<String?>,
    placeWaypoint: MutableState<Boolean>,
    areaDraft: MutableState<List<Pt>>,
    transferFirst: MutableState<String?>,
    walkTransfer: MutableState<Boolean>,
) {
    // w0 stays fixed for the whole gesture as the start point handed to dragTarget, applyDrag and
    // handleMapTap.
    val down = awaitFirstDown(requireUnconsumed = false)
    val w0 = cam.toWorld(down.position)
    var mode = 0 // 0未定 1单指相机 2拖动元素 3多指相机
    var drag: DragT? = null
    var acc = Offset.Zero
    while (true) {
        val ev = awaitPointerEvent()
        val pressed = ev.changes.filter { it.pressed }
        if (pressed.isEmpty()) break // 全部抬起 → 结束本次手势
        if (pressed.size >= 2) {
            // Turning a drag into multi-touch closes the drag first, so every ps.begin is matched
            // by ps.end.
            if (mode == 2) { ps.end(); guides.value = emptyList() }
            mode = 3
            val z = ev.calculateZoom(); val pn = ev.calculatePan()
            val cen = ev.calculateCentroid()
            val ns = (cam.s * z).coerceIn(0.05f, 12f)
            // Zoom pivots on the centroid. For example, cam.s 2 and z 1.5 give ns 3 and k 1.5, so
            // with the centroid at 100 and cam.x 40, cam.x becomes 100 − 60·1.5 = 10 before the
            // pan is added. Scale is clamped to 0.05–12.
            val k = ns / cam.s
            cam.x = cen.x - (cen.x - cam.x) * k + pn.x
            cam.y = cen.y - (cen.y - cam.y) * k + pn.y
            cam.s = ns
            for (c in ev.changes) c.consume()
            continue
        }
        if (mode == 3) continue // 多指抬到 1 指:不切换,下次 ≥2 再续
        // 单指
        val ch = pressed[0]
        acc += ch.positionChange()
        // Slop is checked against accumulated motion, so small jitter still counts as a tap. Once
        // slop is crossed, mode never returns to 0.
        if (mode == 0 && acc.getDistance() > slop) {
            mode = 1
            if (toolNow.value == Tool.SELECT) {
                dragTarget(density, cam, pNow, selNow, w0)?.let { t ->
                    drag = t
                    mode = 2
                    ps.begin()
                    when (t) {
                        is DragT.Station -> sel.value = Sel.St(t.id)
                        is DragT.Label -> sel.value = Sel.Lb(t.id)
                        is DragT.Node -> sel.value = Sel.Nd(t.line, t.idx)
                        else -> {}
                    }
                }
            }
        }
        when (mode) {
            1 -> { cam.x += ch.positionChange().x; cam.y += ch.positionChange().y }
            2 -> drag?.let { applyDrag(density, cam, ps, pNow, guides, haptic, it, w0, cam.toWorld(ch.position)) }
        }
        if (mode != 0) ch.consume() // 进入相机/拖动则独占
    }
    // Only a gesture that never crossed slop and never had two fingers down is treated as a tap.
    when (mode) {
        0 -> handleMapTap(
            density, cam, ps, app, pNow, toolNow, sel, panel, ripples, haptic,
            activeLine, placeWaypoint, areaDraft, transferFirst, walkTransfer, w0,
        )
        2 -> { ps.end(); guides.value = emptyList() }
    }
}
