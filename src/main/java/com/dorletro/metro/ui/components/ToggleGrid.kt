/*
 * Draws a two-column grid of on/off tiles, each with a text label and an animated switch. Items
 * are split into rows of two, and each tile springs a value k between 0 and 1 from its on flag.
 * That one value drives both the track colour and the knob position. A tap plays haptic feedback
 * for the coming change and passes the negated flag to onChange. The tile keeps no state of its
 * own, so the switch only moves when the caller supplies a new on value.
 */
package com.dorletro.metro.ui.components

import androidx.compose.animation.core.spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.B3Palette
import com.dorletro.metro.ui.theme.T

import kotlin.ranges.coerceIn

@Composable
fun ToggleGrid(items: List<Toggle>, cols: Int = 2) {
  val c: B3Colors = B3.c
  // One haptic handle is read here and shared by every tile's click handler.
  val haptic: HapticFeedback = LocalHapticFeedback.current
  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // chunked(2) gives full pairs plus a final single item when the count is odd; for example, 5
    // items give rows of 2, 2 and 1.
    items.chunked(cols).forEach { pair ->
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        pair.forEach { t ->
          Box(Modifier.weight(1f)) {
            // The damping ratio is below 1, so k can briefly overshoot past 1 or dip below 0
            // before it settles; the knob offset follows this bounce, while the track colour
            // clamps k first.
            val k by animateFloatAsState(
              if (t.on) 1f else 0f,
              spring(dampingRatio = 0.62f, stiffness = 520f),
              label = "tg"
            )
            // The same shape is used for the clip and the border, so the outline follows the
            // clipped corners.
            val shape = RoundedCornerShape(18.dp)
            // Tappable tile: label on the left, animated switch on the right.
            Row(
              Modifier.fillMaxWidth().heightIn(min = 54.dp).clip(shape).background(c.raised)
                .border(1.dp, c.line, shape)
                .press(
                  scale = 0.97f,
                  onClick = {
                    haptic.performHapticFeedback(
                      if (t.on) HapticFeedbackType.ToggleOff else HapticFeedbackType.ToggleOn
                    )
                    t.onChange(!t.on)
                  }
                )
                .padding(start = 14.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
              verticalAlignment = Alignment.CenterVertically
            ) {
              // With weight 1 the label takes whatever width the switch leaves, wrapping to at
              // most two lines.
              AutoText(t.label, T.label.copy(fontSize = 13.sp), c.ink, Modifier.weight(1f), maxLines = 2, align = TextAlign.Start)
              Spacer(Modifier.width(8.dp))
              // Track cross-fades from the line colour to the action colour
              // as the knob slides.
              val track = androidx.compose.ui.graphics.lerp(c.line, c.action, k.coerceIn(0f, 1f))
              // The 24dp-tall track holds a 20dp knob with a 2dp inset; at k = 1 the offset is 2 +
              // 16 = 18dp, so the knob spans 18–38dp and leaves 2dp at the right edge of the 40dp
              // track.
              Box(Modifier.size(40.dp, 24.dp).clip(CircleShape).background(track)) {
                // Knob slides 16dp along the track with the animated value.
                Box(
                  Modifier
                    .offset(x = 2.dp + 16.dp * k, y = 2.dp)
                    .size(20.dp)
                    .drawBehind {
                      // Shadow behind the knob, offset down and right, shown
                      // once the toggle is mostly on.
                      if (k > 0.5f) drawCircle(c.cast, size.minDimension / 2f, center = Offset(size.width / 2 + 1.5.dp.toPx(), size.height / 2 + 1.dp.toPx()))
                    }
                    .clip(CircleShape)
                    .background(if (c.night) B3Palette.cream else Color.White)
                )
              }
            }
          }
        }
        // A lone last tile is paired with an equal-weight spacer so it stays half width instead of
        // stretching across the row.
        repeat(cols - pair.size) { Spacer(Modifier.weight(1f)) }
      }
    }
  }
}
