/*
 * Shows the spoken text of one announcement phase as a single body-text line, built from the
 * announcer's segment texts.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.dorletro.metro.audio.Announcer
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

@Composable
internal fun ColumnScope.AnnounceTexts(ann: Announcer, segs: List<com.dorletro.metro.model.AnnSeg>, tk: Map<String, String>, c: B3Colors) {
    // Only the text half of each pair is kept; a blank joined result shows the no-segments
    // placeholder.
    val line = ann.texts(segs, tk).joinToString("  /  ") { it.second }.ifBlank { tr("这一阶段还没有段落。") }
    Text(line, color = c.ink, style = T.body.copy(fontSize = 14.sp, lineHeight = 21.sp))
}
