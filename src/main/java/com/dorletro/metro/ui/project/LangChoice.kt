/*
 * Draws a wrapping set of pill-shaped chips, one per option, and reports a tap by its index. The
 * chip whose index equals selected is highlighted, so the caller keeps the selection and must pass
 * the new index back after onSelect.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

// LangChoice: a row of selectable option chips that reports the index picked.
@Composable
fun LangChoice(options: List<String>, selected: Int, translate: Boolean = true,
               onSelect: (Int) -> Unit) {
    val c = B3.c
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // When selected matches no index, for example -1 with three options, no chip is
        // highlighted. An empty list draws nothing.
        options.forEachIndexed { i, o ->
            val sel = i == selected
            // The click lambda is remembered against onSelect and i, so it is only rebuilt when
            // the callback or the position changes.
            Box(
                Modifier.heightIn(min = 40.dp).clip(CircleShape)
                    .background(if (sel) c.action else c.surface)
                    .border(1.dp, if (sel) c.action else c.line, CircleShape)
                    .press(onClick = remember(onSelect, i) { { onSelect(i) } })
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // With translate false, the option string is shown exactly as given.
                Text(
                    if (translate) tr(o) else o,
                    color = if (sel) c.onAction else c.ink, style = T.label.copy(fontSize = 14.sp)
                )
            }
        }
    }
}
