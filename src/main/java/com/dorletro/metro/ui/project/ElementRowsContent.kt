/*
 * Lists the design's elements as setting rows, last element first, each labelled by its name or a
 * kind-based fallback. Tapping a row stores that element's id in the shared selected state.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dorletro.metro.model.ElKind
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.ui.components.SettingRow
import com.dorletro.metro.ui.element.kindLabels

internal class ElementRowsContent(
    private val design: SignDesign,
    private val selected: MutableState<String?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        design.elements.reversed().forEach { el ->
            val itemName = el.name
            // A blank name falls back to the kind label. For a TEXT element with non-blank text,
            // the text is appended, so text "Exit" gives the kind label followed by " · Exit".
            val itemLabel = itemName.ifBlank {
                // first throws when kindLabels has no pair for this kind, so every ElKind shown
                // here needs an entry.
                val kind = kindLabels.first { it.first == el.kind }.second
                kind + if (el.text.isNotBlank() && el.kind == ElKind.TEXT) " · " + el.text else ""
            }
            val onClick = remember(el) {
                { selected.value = el.id }
            }
            SettingRow(title = itemLabel, onClick = onClick)
        }
    }
}
