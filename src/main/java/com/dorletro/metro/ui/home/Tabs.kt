/*
 * Supplies a reusable tab page header whose spacing keeps its text clear of the system status bar.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

// Draws a title and a muted subtitle under the status bar.
@Composable
fun TabHeader(title: String, sub: String) {
    val c = B3.c
    // The status bar inset is applied before the 18dp top padding, so the gap is added below the
    // inset rather than overlapping it.
    Column(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(top = 18.dp, bottom = 8.dp),
    ) {
        Text(title, color = c.ink, style = T.h1)
        // Column stacks children in call order, so this line sits below the title.
        Text(sub, color = c.inkMuted, style = T.caption)
    }
}
