/*
 * Provides two Compose helpers: a state that holds the current frame time, and a two-line caption
 * built from a translated label. The frame state is remembered across recompositions and fed by
 * one long-running effect, so anything reading it recomposes once per frame.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

/** Current frame-time source, updated with the frame time in nanoseconds on every frame. */
@Composable
fun rememberFrame(): MutableLongState {
    // Holds 0 until the first frame arrives, so readers see zero on the first composition.
    val f = remember { mutableLongStateOf(0L) }
    // Keyed on Unit, the loop starts once and is cancelled when the caller leaves composition;
    // each withFrameNanos call suspends until the next frame.
    LaunchedEffect(Unit) { while (true) withFrameNanos { f.longValue = it } }
    return f
}

// Shows the translated label split at the first " · " into a title line and a muted subtitle line.
@Composable fun PresetCaption(label: String, modifier: Modifier = Modifier) {
    val c = B3.c
    // With limit = 2, any later " · " stays in the subtitle, so "A · B · C" gives "A" and "B · C".
    val parts = tr(label).split(" · ", limit = 2)
    Column(modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 8.dp)) {
        Text(parts[0], color = c.ink, style = T.label.copy(fontSize = 13.sp),
            maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A label without the separator splits into one part, so the subtitle falls back to empty
        // text.
        Text(parts.getOrElse(1) { "" }, color = c.inkMuted,
            style = T.caption.copy(fontSize = 11.sp), maxLines = 1,
            overflow = TextOverflow.Ellipsis)
    }
}
