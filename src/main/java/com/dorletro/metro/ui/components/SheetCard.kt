/*
 * Draws the inside of an animated sheet in one of two layouts, chosen by wide: a padded, shadowed
 * card, or a panel pinned to the bottom that follows a vertical drag. One Animatable holds the
 * drag distance; the handle's gesture code writes it, and the outer column reads it as a downward
 * offset. The column stacks an optional header (title, the caller's actions and, when wide, a
 * close button) above a scrolling body.
 */
package com.dorletro.metro.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr
import kotlin.math.roundToInt

/**
 * Animated body of a sheet: a centered, shadowed card when [wide],
 * otherwise a bottom-attached sheet whose handle can be dragged down.
 */
@Composable
internal fun AnimatedVisibilityScope.SheetCard(
    wide: Boolean,
    modifier: Modifier,
    colors: B3Colors,
    maxH: Dp,
    onDismiss: () -> Unit,
    title: String?,
    content: @Composable ColumnScope.() -> Unit,
    actions: @Composable RowScope.() -> Unit,
) {
    // Drag distance in pixels; only sheetDragHandler, called below with this value, updates it.
    val drag = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // The same shape is used for both the shadow and the clip, so the outline matches the drawn
    // surface.
    val shape =
        if (wide) RoundedCornerShape(30.dp)
        else
            RoundedCornerShape(30.dp, 30.dp, 0.dp, 0.dp) // rounded top, square bottom
    // Because of modifier order, the 32dp padding sits outside the width cap, and clip runs before
    // background so the surface follows the corners. A click handler with no indication absorbs
    // taps without showing a ripple. Drag offsets are forced to be non-negative, so an upward pull
    // never lifts the sheet: -12.4 becomes 0, while 35.6 moves it 36px down. Width is capped at
    // 600dp when wide and 720dp otherwise.
    Column(
        modifier = modifier.then(if (wide) Modifier.padding(32.dp) else Modifier).widthIn(max = if (wide) 600.dp else 720.dp).fillMaxWidth()
                .then(if (wide) Modifier.castShadow(shape, colors.cast, 7.dp) else Modifier.offset { IntOffset(0, drag.value.roundToInt().coerceAtLeast(0)) }).heightIn(max = maxH).clip(shape).background(colors.surface).clickable(
                remember { MutableInteractionSource() },
                null,
            ) {}.imePadding(),
    ) { // swallow taps
        if (wide) {
            // Top space in place of the 28dp handle area, which the wide card does not have.
            Spacer(Modifier.height(18.dp))
        } else {
            // drag handle
            Box(
                Modifier.fillMaxWidth().height(28.dp).pointerInput(
                    Unit,
                    remember(scope, drag, onDismiss) {
                        // The handler is remembered with the scope, Animatable and dismiss
                        // callback it is built from.
                        sheetDragHandler(
                            scope,
                            drag,
                            onDismiss,
                        )
                    },
                ),
                contentAlignment = Alignment.Center,
            ) {
                // A 40x5dp box clipped by CircleShape becomes a capsule-shaped grip.
                Box(Modifier.size(40.dp, 5.dp).clip(CircleShape).background(colors.line))
            }
        }
        if (title != null) {
            Row(
                Modifier.fillMaxWidth().heightIn(min = 44.dp).padding(start = if (wide) 24.dp else 20.dp, end = 16.dp, bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the title take the leftover width, so the actions stay on the
                // right, and long titles end with an ellipsis on one line.
                Text(
                    title,
                    Modifier.weight(1f),
                    color = colors.ink,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = T.h3,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically, content = actions)
                // The bottom layout shows no close button, so its only dismissal route here is the
                // drag handle through onDismiss.
                if (wide) { // wide layout: explicit close button
                    Spacer(Modifier.width(6.dp))
                    // The close button has an accessibility label built with tr.
                    Box(
                        Modifier.size(40.dp).clip(CircleShape).background(colors.raised).border(1.dp, colors.line, CircleShape).press {
                                onDismiss()
                            }.semantics { contentDescription = tr("关闭") },
                        contentAlignment = Alignment.Center,
                    ) { Text("×", color = colors.ink, style = T.h3.copy(fontSize = 22.sp, lineHeight = 22.sp)) }
                }
            }
        }
        // Scroll is applied before padding, so the padding scrolls with the content;
        // heightIn(maxH) on the outer column is what makes this body scroll. Only the bottom
        // layout adds navigation-bar padding, because only it touches the screen edge.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = if (wide) 24.dp else 20.dp).padding(bottom = 24.dp)
                .then(if (wide) Modifier else Modifier.navigationBarsPadding()),
            content = content,
        )
    }
}
