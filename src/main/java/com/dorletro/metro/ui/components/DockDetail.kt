/*
 * Draws a rounded, frosted-glass dock bar for one DockItem. Its bottom row holds a back button, an
 * optional thumbnail, the title, an info line with up to six colour dots, and an expand button.
 * DockDetailBar blurs whatever is registered with the passed HazeState through a single
 * hazeEffect. When expanded, it shows DockDetailPanel above that row, and the bar's height
 * springs to fit. The caller owns the expanded flag and changes it through onToggle, while
 * DockRound and Chevron supply the pressable round buttons and the rotating arrow.
 */
package com.dorletro.metro.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.B3Ease
import com.dorletro.metro.ui.theme.T

import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

/**
 * Defaults to null, so anything reading it must handle the case where no provider is present; a
 * static local recomposes the whole provided subtree when its value changes.
 */
val LocalDockFocus = staticCompositionLocalOf<DockFocus?> { null }

/**
 * The bar keeps no expand state of its own: the caller must flip expanded inside onToggle, or the
 * panel and the arrow never change.
 */
@Composable
fun DockDetailBar(
    item: DockItem,
    expanded: Boolean,
    haze: HazeState,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onToggle: () -> Unit,
) {
    val c = B3.c
    // 整条坞就一块胶片：轻玻璃，两端两粒圆钮（返回/展开）。
    val bar = RoundedCornerShape(34.dp)
    // 单块胶膜：只压一张 surface，一遍 hazeEffect，整条坞才算真正的一张玻璃片。
    Column(
        modifier = modifier
            .widthIn(max = 520.dp)
            .fillMaxWidth()
            .clip(bar)
            .hazeEffect(haze, HazeStyle(
                c.surface, HazeTint(c.glass), 28.dp, 0.06f,
                HazeTint(c.surface.copy(alpha = 0.98f))))
            .padding(7.dp)   // 两端内收
            // 高度随内容区展开/收起以弹簧动画变化。
            .animateContentSize(spring(dampingRatio = 0.86f, stiffness = 520f)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // —— 内容区：仅展开态出现。
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(spring(dampingRatio = 0.86f, stiffness = 520f), Alignment.Bottom) +
                fadeIn(tween(220, delayMillis = 80)),
            exit = shrinkVertically(tween(220, easing = B3Ease), Alignment.Bottom) + fadeOut(tween(120)),
        ) {
            // Expand and shrink are anchored at Alignment.Bottom, so the panel unfolds upward and
            // the 48dp bottom row stays in place; fade-in waits 80ms so the content appears after
            // the height has started to grow.
            DockDetailPanel(item, c)(this)
        }

        // —— 底栏：返回 | 缩略图 | 标题 / 副信息 | 展开钮。
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // DockRound picks the icon tint, so `it` is ink here because the button is unfilled.
            DockRound(tr("返回"), onBack, filled = false) { Chevron(it, 180f) }
            Spacer(Modifier.width(8.dp))
            // thumb is an optional composable that takes its size and clip as a Modifier; when it
            // is null, both the thumbnail and its 10dp gap are skipped, leaving the title 8dp from
            // the back button.
            item.thumb?.let {
                it(
                    Modifier
                        .size(width = 54.dp, height = 36.dp)
                        .clip(RoundedCornerShape(10.dp)),
                )
                Spacer(Modifier.width(10.dp))
            }
            // 上标题，下副信息 + 色点。
            Column(Modifier.weight(1f)) {
                // The weighted column takes all the width left between the two 48dp buttons, so a
                // long title is ellipsized rather than pushing the expand button out.
                Text(
                    item.title,
                    color = c.ink,
                    style = T.label.copy(fontSize = 14.sp, fontWeight = FontWeight.Bold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f, fill = false) lets info shrink and ellipsize only when the dots
                    // need room; otherwise the dots follow the text directly instead of sitting at
                    // the row's end.
                    Text(
                        item.info,
                        modifier = Modifier.weight(1f, fill = false),
                        color = c.inkMuted,
                        style = T.caption.copy(fontSize = 11.5.sp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Only the first six colours are drawn, each a 7dp dot after a 4dp gap, so the
                    // dots take at most 66dp; an empty list draws none.
                    item.colors.take(6).forEach { col ->
                        Spacer(Modifier.width(4.dp))
                        Box(Modifier.size(7.dp).clip(CircleShape).background(col))
                    }
                }
            }
            Spacer(Modifier.width(8.dp))
            // 右端：展开/收起钮，箭头随状态旋转。
            val chev by animateFloatAsState(
                if (expanded) 180f else 0f,
                spring(dampingRatio = 0.7f, stiffness = 500f), label = "chev",
            )
            // chev springs between 0 and 180 degrees, so the right-pointing arrow turns to point
            // left when expanded; the spoken label switches between 展开 and 收起 to match.
            DockRound(if (expanded) tr("收起") else tr("展开"), onToggle, filled = true) { Chevron(it, chev) }
        }
    }
}

/** 圆形轻钮：filled 用 dockSelected 底，否则 raised 底；按压时缩小。 */
@Composable
private fun DockRound(label: String, onClick: () -> Unit, filled: Boolean, icon: @Composable (Color) -> Unit) {
    val c = B3.c
    // One remembered source is shared by clickable and collectIsPressedAsState, so the press that
    // triggers the click also drives the shrink.
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    // A damping ratio of 0.6 lets the scale overshoot slightly when it springs back from 0.90 to
    // 1.
    val sc by animateFloatAsState(if (pressed) 0.90f else 1f, spring(dampingRatio = 0.6f, stiffness = 600f), label = "dr")
    // The indication is null, so there is no ripple and the scale change is the only press
    // feedback; graphicsLayer scales only the drawing, not the 48dp layout size.
    Box(
        Modifier
            .size(48.dp)
            .graphicsLayer { scaleX = sc; scaleY = sc }   // 按压时缩小
            .clip(CircleShape)
            .background(if (filled) c.dockSelected else c.raised)
            .clickable(src, null, role = Role.Button) { onClick() }
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) { icon(if (filled) c.onDockSelected else c.ink) }
}

// 朝右的描边箭头，按 angle 旋转。
@Composable
internal fun Chevron(color: Color, angle: Float) {
    // rotationZ turns the layer around its centre, so the arrow spins in place.
    Canvas(Modifier.size(18.dp).graphicsLayer { rotationZ = angle }) {
        val w = size.width;
        val h = size.height
        // Points are fractions of the canvas: at 18dp the tip is at (12.24, 9)dp and the arms
        // start at x 6.48dp, y 3.6 and 14.4dp.
        val p = Path().apply { moveTo(w * .36f, h * .2f); lineTo(w * .68f, h * .5f); lineTo(w * .36f, h * .8f) }
        // The 2.4dp stroke is converted with toPx so its thickness follows screen density; round
        // caps and joins soften the ends.
        drawPath(p, color, style = Stroke(width = 2.4.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}
