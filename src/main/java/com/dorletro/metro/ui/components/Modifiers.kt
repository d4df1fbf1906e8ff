/*
 * The shared composition locals (picker, overlay host, wide layout) and the design system's
 * modifiers: press (no ripple, the element shrinks while held), castShadow (a flat shadow offset
 * down-right in the cast colour), castPress (a cast shadow that the element sinks onto while held),
 * fadeEdges (fades the edges of a horizontal scroll row where more content lies), pageWidth (a
 * centred column capped at a width) and onFocusChangedCompat.
 */
package com.dorletro.metro.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 选色 / 选字体请求的入口（AppRoot 提供）。 */
val LocalPicker: ProvidableCompositionLocal<PickerCtl> = staticCompositionLocalOf { error("no picker") }
/** 覆盖层宿主（AppRoot 提供）。 */
val LocalOverlayHost: ProvidableCompositionLocal<OverlayHost> = staticCompositionLocalOf { error("no overlay host") }
/** 宽屏布局（窗口足够宽时为 true）。 */
val LocalWide: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }

/** ARGB Long（0xAARRGGBB）转 Compose 颜色。 */
fun Long.toColor(): Color = Color(this.toInt())

/** 无水波纹的点击，按住时按 scale 缩小、松开回弹。 */
fun Modifier.press(scale: Float = 0.96f, onClick: () -> Unit): Modifier = composed {
    // The source is remembered inside composed, so each element using the modifier gets its own;
    // clickable emits press interactions into it and collectIsPressedAsState reads them back.
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    // The spring targets scale while held and 1 after release or cancel, e.g. 0.96 down and back
    // to 1; a damping ratio of 0.6 is below 1, so the return can overshoot slightly.
    val sc by animateFloatAsState(if (pressed) scale else 1f, spring(dampingRatio = 0.6f, stiffness = 600f), label = "press")
    // graphicsLayer scales only the drawing, about the layer's centre, so layout size and
    // neighbours do not move; passing null as indication removes the ripple.
    graphicsLayer { scaleX = sc; scaleY = sc }.clickable(src, null, role = Role.Button) { onClick() }
}

/** 平面投影：按形状向右下偏移 depth，画在内容之后；depth 为 0 时藏在元素底下，不画。 */
fun Modifier.castShadow(shape: Shape, color: Color, depth: Dp): Modifier = if (depth <= 0.dp) this else drawBehind {
    // One pixel value offsets both axes, so the shadow always moves diagonally by equal amounts.
    val d = depth.toPx()
    // The outline is rebuilt from the current size on each draw, so it follows resizing, and
    // layoutDirection lets direction-dependent shapes mirror.
    val outline = shape.createOutline(size, layoutDirection, this)
    // drawBehind paints before the content, so the shifted outline shows only where it sticks out
    // past the right and bottom edges.
    translate(d, d) { drawOutline(outline, color) }
}

/** 带投影的按压：投影不动，按住时元素沉到投影上；可选长按与触感反馈。 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.castPress(
    shape: Shape,
    color: Color,
    depth: Dp,
    haptic: Boolean = true,
    onLongClick: (() -> Unit)? = null,
    onClick: () -> Unit,
): Modifier = composed {
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    // k runs from 0 when released to 1 when held and scales the translation below; with depth 7dp,
    // k = 0.5 moves the element 3.5dp right and down.
    val k by animateFloatAsState(if (pressed) 1f else 0f, spring(dampingRatio = 0.6f, stiffness = 600f), label = "cast")
    // The haptic handle is read during composition and captured by both click lambdas.
    val hf = LocalHapticFeedback.current
    // castShadow sits outside graphicsLayer, so the shadow is drawn untranslated and stays still;
    // at k = 1 the element's offset equals depth and it covers the shadow exactly.
    castShadow(shape, color, depth)
        .graphicsLayer { translationX = depth.toPx() * k; translationY = depth.toPx() * k }
        .combinedClickable(
            interactionSource = src, indication = null, role = Role.Button,
            onLongClick = onLongClick?.let { lc -> { if (haptic) hf.performHapticFeedback(HapticFeedbackType.LongPress); lc() } },
        ) {
            // A tap gives a VirtualKey pulse, while the long-press wrapper, built only when
            // onLongClick is given, gives LongPress first; haptic = false silences both.
            if (haptic) hf.performHapticFeedback(HapticFeedbackType.VirtualKey)
            onClick()
        }
}

/** 横向滚动行两端的渐隐：哪一侧还有内容就淡出哪一侧。 */
fun Modifier.fadeEdges(state: ScrollState): Modifier =
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }.drawWithContent {
        // The content is drawn into the offscreen layer first; the DstIn rectangles then scale its
        // alpha, and the Offscreen strategy keeps that from erasing what lies behind the row.
        drawContent()
        // The fade is 28dp wide but never more than half the width, so the two fades cannot
        // overlap: a 40dp row gets 20dp on each side.
        val w = minOf(28.dp.toPx(), size.width / 2f)
        // A value above 0 means the row has scrolled away from its start; alpha then rises from 0
        // at the left edge to full at w.
        if (state.value > 0) drawRect(
            Brush.horizontalGradient(listOf(Color.Transparent, Color.Black), 0f, w),
            size = Size(w, size.height), blendMode = BlendMode.DstIn,
        )
        // Below maxValue, more content lies to the right; when everything fits, value and maxValue
        // are both 0 and neither fade is drawn.
        if (state.value < state.maxValue) drawRect(
            Brush.horizontalGradient(listOf(Color.Black, Color.Transparent), size.width - w, size.width),
            topLeft = Offset(size.width - w, 0f), size = Size(w, size.height), blendMode = BlendMode.DstIn,
        )
    }

/** 内容居中、宽度不超过 max 的页面列。 */
fun Modifier.pageWidth(max: Dp): Modifier =
    wrapContentWidth(Alignment.CenterHorizontally).widthIn(max = max).fillMaxWidth()

/** 焦点变化时回调是否获得焦点。 */
fun Modifier.onFocusChangedCompat(cb: (Boolean) -> Unit): Modifier = onFocusChanged { cb(it.isFocused) }
