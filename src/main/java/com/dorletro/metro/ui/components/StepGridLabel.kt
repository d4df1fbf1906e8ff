/*
 * Renders a step grid's current integer value as text centered across the full width, in the
 * palette's ink color and the h3 style.
 */
package com.dorletro.metro.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T

// StepGrid 的"当前值"中央文字
@Composable fun AnimatedContentScope.StepGridLabel(v: Int, c: B3Colors) {
  // Centering only works because the text fills the available width.
  Text(v.toString(), modifier = Modifier.fillMaxWidth(),
       color = c.ink, textAlign = TextAlign.Center, style = T.h3)
}
