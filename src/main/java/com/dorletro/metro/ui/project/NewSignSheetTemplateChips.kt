/*
 * Renders a selectable chip for each sign template, all backed by one shared string state.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Signs
import com.dorletro.metro.ui.components.B3Chip

@Composable
fun RowScope.NewSignSheetTemplateChips(tplState: MutableState<String>) {
    for (t in Signs.templates) {
        // Keying remember on the template keeps each click lambda stable across recompositions.
        B3Chip(t.label, tplState.value == t.key, onClick = remember(t) { { tplState.value = t.key } })
    }
}
