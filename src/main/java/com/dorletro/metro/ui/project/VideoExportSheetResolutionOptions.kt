/*
 * Draws two option grids, one for the resolution height (720 or 1080) and one for the frame rate
 * (24, 30 or 60), and writes each pick straight into the caller's heightState and fpsState. The
 * caption shows ow and oh as passed in, not derived from heightState here, so the caller must
 * recompute them after a change.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

// 分辨率（两档）＋ 帧率（三档）
@Composable
internal fun ColumnScope.VideoExportSheetResolutionOptions(
    ow: Int,
    oh: Int,
    c: B3Colors,
    heightState: MutableState<Int>,
    fpsState: MutableState<Int>
) {
    // The option keys are raw pixel heights, so heightState holds 720 or 1080 rather than an
    // index.
    OptionGrid(options = listOf(720 to "720p", 1080 to "1080p"), selected = heightState.value, columns = 2, onSelect = { heightState.value = it })
    Gap(8.dp)
    OptionGrid(options = listOf(24 to tr("24 帧"), 30 to tr("30 帧"), 60 to tr("60 帧")), selected = fpsState.value, columns = 3, onSelect = { fpsState.value = it })
    Text(tr("输出 {0} × {1}，H.264 MP4。", ow, oh), modifier = Modifier.padding(top = 8.dp), color = c.inkMuted, style = T.caption)
}
