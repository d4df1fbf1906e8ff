/*
 * Offers line chips tinted with each line's color, limited to lines serving the station held in
 * stState, and writes the tapped line's id into lnState.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Project
import com.dorletro.metro.ui.components.B3Chip
import com.dorletro.metro.ui.components.toColor

@Composable
fun RowScope.NewSignSheetLineChips(p: Project, stState: MutableState<String>, lnState: MutableState<String>) {
    // Fall back to all lines when the selected station has none
    val ls = Net.linesAt(p, stState.value).ifEmpty { p.lines }
    for (l in ls) {
        // A chip shows as selected only when its id equals lnState's value exactly.
        B3Chip(l.name.main, l.id == lnState.value, color = l.color.toColor(), onClick = remember(lnState, l) { { lnState.value = l.id } })
    }
}
