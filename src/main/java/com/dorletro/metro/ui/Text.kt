/*
 * The app's text: BasicText in the B3 ink colour and the body style unless the caller passes
 * others. A colour given explicitly wins over the style's own colour.
 */
package com.dorletro.metro.ui

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = T.body,
    textAlign: TextAlign = TextAlign.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
) {
    // 未指定颜色时：样式自带的颜色，否则主题墨色
    val col = if (color.isSpecified) color else if (style.color.isSpecified) style.color else B3.c.ink
    BasicText(
        text, modifier,
        style.merge(TextStyle(color = col, textAlign = textAlign)),
        overflow = overflow, maxLines = maxLines, minLines = minLines,
    )
}
