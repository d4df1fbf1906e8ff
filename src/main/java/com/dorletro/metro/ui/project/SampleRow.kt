/*
 * Renders one tappable sample row for the picker: the template in the file's private monospaced
 * style, then an arrow line with the filled result. Tapping anywhere on the rounded surface card
 * calls the caller's onClick.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

// ========= sample row =========
@Composable
internal fun SampleRow(tpl: String, filled: String, onClick: () -> Unit) {
    val c = B3.c
    // Modifier order matters: the outer vertical padding spaces rows outside the card, clip comes
    // before background and press so both follow the rounded shape, and the inner padding comes
    // after press so the whole card stays tappable.
    Column(
        Modifier.fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(c.surface)
            .press { onClick() }
            .padding(horizontal = 14.dp, vertical = 10.dp)
    ) {
        Text(tpl, color = c.ink, style = MONO)
        // ifBlank also catches whitespace-only results, so "  " shows the tr placeholder instead
        // of an empty arrow line.
        Text(
            "→ " + filled.ifBlank { tr("（这一站省略）") },
            color = c.action, style = T.caption
        )
    }
}
