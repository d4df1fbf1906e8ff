/*
 * Builds the toggle section of a video export panel, binding each toggle to caller-owned
 * MutableState so flipping one writes straight back; kind decides whether the second toggle and
 * two-column layout appear.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dorletro.metro.export.VideoExport
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

/** 视频导出选项：报站语音（音轨）是共用的；kind 1 多一个 16:9 开关，并排成两列。 */
internal class VideoExportOptions(private val kind: Int, private val c: B3Colors, private val audio: MutableState<Boolean>, private val ledWide: MutableState<Boolean>) {
    @Composable
    fun ColumnScope.Content() {
        val toggles = buildList {
            add(Toggle(tr("带报站语音和提示音"), audio.value) { audio.value = it })
            // Only kind 1 gets this toggle, so ledWide is never written for other kinds.
            if (kind == VideoExport.LED) add(Toggle(tr("放进 16:9 画面"), ledWide.value) { ledWide.value = it })
        }
        ToggleGrid(toggles, cols = if (kind == VideoExport.LED) 2 else 1)
        // The hint appears only while audio is on and comes and goes as the toggle changes
        // audio.value.
        if (audio.value) Text(tr("语音来自系统文字转语音，未下载语音数据的语言会被跳过。"), style = T.caption, color = c.inkMuted, modifier = Modifier.padding(top = 8.dp))
    }
}
