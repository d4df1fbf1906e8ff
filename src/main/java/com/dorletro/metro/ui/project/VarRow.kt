/*
 * Draws one tappable variable row of the picker sheet: the code in the mono style, its description,
 * an optional alert note, and the variable's current value on the right.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

@Composable
internal fun VarRow(code: String, desc: String, value: String?, note: String?, onClick: () -> Unit) {
    val c = B3.c
    // The outer vertical padding sits outside the clip, which leaves gaps between the rounded
    // cards. The inner padding sits inside the pressable area, so the whole card responds to a
    // tap.
    Row(
        Modifier
            .fillMaxWidth().padding(vertical = 4.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(c.surface)
            .press(onClick = { onClick() })
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(code, color = c.ink, style = MONO.copy(fontSize = 15.sp))
            Text(desc, color = c.inkMuted, style = T.caption)
            // The alert-coloured line is drawn only when a note is given.
            if (note != null) Text(note, color = c.alert, style = T.caption)
        }
        Spacer(Modifier.width(10.dp))
        // 变量值：缺失显示破折号，空白显示「（空）」，两者都用弱色；宽度上限 140dp，最多 2 行。
        val s = when { value == null -> "—"; value.isBlank() -> tr("（空）"); else -> value }
        Text(s, modifier = Modifier.widthIn(max = 140.dp),
            color = if (value.isNullOrBlank()) c.inkMuted else c.action,
            style = T.label.copy(fontSize = 13.sp),
            maxLines = 2)
    }
}
