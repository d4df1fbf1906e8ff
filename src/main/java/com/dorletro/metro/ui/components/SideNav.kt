/*
 * Draws a vertical navigation column: an optional header, a list of tab-like text rows, and a
 * footer pinned to the bottom. Selection is held by the caller, which passes the index in
 * `selected` and receives taps through `onSelect`. `selected` drives a spring-animated float
 * position. That position moves one shared rounded highlight behind the rows and fades each row's
 * text colour as the highlight passes.
 */
package com.dorletro.metro.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

@Composable
fun SideNav(
    items: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 232.dp,
    center: Boolean = false,
    header: @Composable ColumnScope.() -> Unit = {},
    footer: @Composable ColumnScope.() -> Unit = {},
) {
    val c = B3.c
    // The highlight offset uses these same two values. Row height and spacing must stay equal to
    // them, or the highlight drifts off the rows: index 2 sits at 2 × (48 + 4) = 104dp.
    val itemH = 48.dp
    val gap = 4.dp
    // Spring from the old index to the new one. A damping ratio below 1 lets the highlight
    // overshoot a little before it settles. Mid-animation, pos is fractional, such as 1.4 on the
    // way from 1 to 2.
    val pos by animateFloatAsState(
        selected.toFloat(),
        spring(dampingRatio = 0.72f, stiffness = 420f),
        label = "side"
    )
    // The status and navigation bar insets are applied before the inner padding, so the padding is
    // added on top of the system bars.
    Column(
        modifier
            .width(width)
            .fillMaxHeight()
            .background(c.surface)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = if (center) 10.dp else 14.dp, vertical = 18.dp)
    ) {
        header()
        // The highlight is declared first, so it is drawn beneath the rows that follow it in this
        // Box.
        Box(Modifier.fillMaxWidth()) {
            // Highlight that slides to the animated selection position
            Box(
                Modifier
                    .offset { IntOffset(0, (pos * (itemH + gap).toPx()).roundToInt()) }
                    .fillMaxWidth()
                    .height(itemH)
                    .clip(RoundedCornerShape(24.dp))
                    .background(c.dockSelected)
            )
            // spacedBy(gap) reproduces the (itemH + gap) stride that the highlight offset assumes.
            Column(verticalArrangement = Arrangement.spacedBy(gap)) {
                items.forEachIndexed { i, label ->
                    val near = (1f - abs(pos - i)).coerceIn(0f, 1f)
                    // Each row has its own interaction source, which is shared by the hover
                    // tracking and the click handler.
                    val source = remember { MutableInteractionSource() }
                    val hovered by source.collectIsHoveredAsState()
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(itemH)
                            .clip(RoundedCornerShape(24.dp))
                            .background(
                                if (hovered && i != selected) c.line.copy(alpha = .5f) else Color.Transparent
                            )
                            .clickable(
                                source,
                                null,
                                role = Role.Tab
                            ) { onSelect(i) }
                            .semantics { this.selected = i == selected }
                            .padding(horizontal = if (center) 6.dp else 18.dp),
                        if (center) Alignment.Center else Alignment.CenterStart
                    ) {
                        // The colour blends by `near`, so the text brightens as the highlight
                        // arrives. The bold weight switches at once on `selected`.
                        AutoText(
                            label,
                            T.label.copy(
                                fontSize = if (center) 13.sp else 15.sp,
                                fontWeight = if (i == selected) FontWeight.Bold else FontWeight.Normal
                            ),
                            lerp(c.inkMuted, c.onDockSelected, near),
                            min = 9f,
                            align = if (center) TextAlign.Center else TextAlign.Start
                        )
                    }
                }
            }
        }
        // This weighted spacer takes all leftover height, pushing the footer to the bottom.
        Spacer(Modifier.weight(1f))
        footer()
    }
}
