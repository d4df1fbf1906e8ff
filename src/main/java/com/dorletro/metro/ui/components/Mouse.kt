/*
 * Two mouse modifiers, each running an endless pointer event loop. One turns wheel scrolling into
 * a zoom factor around the pointer. The other turns press-and-drag into panning of a horizontal
 * scroll state.
 */
package com.dorletro.metro.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.pointerInput
import kotlin.math.abs
import kotlin.math.exp

// ───────────── 滚轮 → 缩放 ─────────────
// 滚动事件的纵向增量经指数映射为缩放倍率（正负对称），以指针位置为缩放中心；
// 增量为 0 时忽略。
fun Modifier.wheelZoom(onZoom: (mult: Float, pivot: Offset) -> Unit): Modifier =
  pointerInput(Unit) { awaitPointerEventScope { while (true) {
    val ev = awaitPointerEvent()
    if (ev.type != PointerEventType.Scroll) continue
    val ch = ev.changes.firstOrNull() ?: continue
    val dy = ch.scrollDelta.y
    // For dy of 1 the factor is exp(-0.15), about 0.86, and for -1 it is about 1.16, so opposite
    // scrolls cancel. Consuming the change keeps other handlers from also reacting.
    if (dy != 0f) { onZoom(exp(-dy * 0.15f), ch.position); ch.consume() }
  } } }

// ───────────── 鼠标拖拽滚动 ─────────────
// 鼠标按住拖拽 → 平移横向 ScrollState。在 PointerEventPass.Initial 阶段观察，
// 不消费 Press；横向位移超过 touchSlop 且内容可滚动时判定为拖拽，
// 之后用同步的 dispatchRawDelta 平移，并消费拖拽中的移动与松开事件。
fun Modifier.hScroll(state: ScrollState): Modifier = pointerInput(state) {
    val slop = viewConfiguration.touchSlop
    awaitPointerEventScope {
      var down = false; var dragging = false
      var startX = 0f; var lastX = 0f
      while (true) {
        // The Initial pass sees events before the children do, so a drag that starts over child
        // content can still pan.
        val ev = awaitPointerEvent(PointerEventPass.Initial)
        val ch = ev.changes.firstOrNull() ?: continue
        if (ch.type != PointerType.Mouse) continue
        when (ev.type) {
          PointerEventType.Press -> { down = true; dragging = false; startX = ch.position.x; lastX = startX }
          PointerEventType.Move -> if (down && ch.pressed) {
            // A drag starts only after travel beyond slop from the press point, and only if the
            // content can scroll. Shorter moves leave clicks to the children.
            if (!dragging && abs(ch.position.x - startX) > slop && state.maxValue > 0) dragging = true
            // Moving the mouse 10 px left gives a delta of +10, which scrolls the content forward.
            if (dragging) { state.dispatchRawDelta(lastX - ch.position.x); ch.consume() }
            lastX = ch.position.x
          }
          // Releasing after a drag is consumed so that children do not treat it as a click.
          PointerEventType.Release -> { if (dragging) ch.consume(); down = false; dragging = false }
          else -> {}
        }
      }
    }
}.horizontalScroll(state)
