/*
 * Renders a home-screen project card that fades in after a delay based on its list position and
 * shows focus with an animated border ring. A tap on the card calls onOpen. A long press and the
 * small round button at the bottom right both call onMenu.
 */
package com.dorletro.metro.ui.home

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorletro.metro.data.ProjectMeta
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.theme.b3Ease
import com.dorletro.metro.ui.components.castPress
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.components.toColor
import com.dorletro.metro.ui.tr

// Draws one project card: thumbnail, name, stats line, colour dots and a menu button.
@Composable
private fun ProjectCard(
    m: ProjectMeta, index: Int, focused: Boolean,
    onOpen: () -> Unit, onMenu: () -> Unit,
) {
    val c = B3.c
    // cascade in
    val appear = remember { mutableStateOf(false) }
    // The flag starts false and flips once after the first composition, so the animation below
    // always runs from 0 to 1 rather than starting at its end value.
    LaunchedEffect(Unit) { appear.value = true }
    // The delay grows by 50 ms per index and is capped at 400 ms: index 3 waits 150 ms, and index
    // 9 would wait 450 ms but waits 400, so every card from index 8 on starts together. Only alpha
    // is animated, so the card takes its full place in the layout from the start.
    val progress by animateFloatAsState(
        targetValue = if (appear.value) 1f else 0f,
        animationSpec = tween(420, delayMillis = (index * 50).coerceAtMost(400), easing = b3Ease),
        label = "card",
    )
    // Springs between 0 and 3 dp when focus changes. The border below is added only while the
    // width is above zero, so an unfocused card has no border modifier at all.
    val focusRing by animateDpAsState(if (focused) 3.dp else 0.dp, spring(0.6f, 600f), label = "ring")
    val shape = RoundedCornerShape(24.dp)

    // The press handling wraps the faded layer first. The content is then clipped to the same 24
    // dp shape before the background and ring are drawn, so both follow the rounded corners.
    Column(
        castPress(
            Modifier.graphicsLayer { alpha = progress },
            shape, c.cast, 7.dp,
            onLongClick = onMenu,
            onClick = { onOpen() },
        )
            .clip(shape)
            .background(c.raised)
            .then(if (focusRing > 0.dp) Modifier.border(focusRing, c.ink, shape) else Modifier)
    ) {
        ProjectThumb(m, Modifier.fillMaxWidth().aspectRatio(1.5f))   // 3:2
        Column(Modifier.padding(14.dp)) {
            Text(
                m.name, color = c.ink,
                style = T.h3.copy(fontSize = 16.sp),       // 阶梯 h3 卡片标题
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Text(tr("{0} 站 · {1} 线", m.stations, m.lines), color = c.inkMuted, style = T.caption) // 阶梯 caption
            Gap(8.dp)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // At most eight colour dots are shown; an empty list leaves only the spacer and
                // the menu button in this row.
                m.colors.take(8).forEach { col ->
                    Box(Modifier.size(12.dp).clip(CircleShape).background(col.toColor()))
                }
                // The weighted spacer takes all leftover width, which pushes the menu button to
                // the right edge of the row.
                Spacer(Modifier.weight(1f))
                // 卡片菜单 "⋯"
                Box(
                    Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .press(onClick = { onMenu() })
                        .semantics { role = Role.Button },
                    contentAlignment = Alignment.Center,
                ) { Text("⋯", color = c.inkMuted, style = T.h3) } // 阶梯 h3 菜单⋯
            }
        }
    }
}
