/*
 * Lays out a one-row preview toolbar in which a caption shares the width with two buttons that
 * pass their taps to the caller's callbacks.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

// Preview action row: a muted single-line caption followed by two small buttons,
// one for fullscreen and one for exporting video.
@Composable internal fun PreviewActions(info: String, onFull: () -> Unit, onVideo: () -> Unit) {
    val c = B3.c
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 2.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight of 1f gives the caption all width the buttons leave, so a long info string is
        // cut to one line instead of pushing the buttons out of the row.
        Text(info, color = c.inkMuted, style = T.caption, maxLines = 1, modifier = Modifier.weight(1f))
        SmallBtn(tr("全屏")) { onFull() }
        // Fixed 6 dp gap so the two buttons never touch.
        Spacer(Modifier.width(6.dp))
        SmallBtn(tr("导出视频")) { onVideo() }
    }
}
