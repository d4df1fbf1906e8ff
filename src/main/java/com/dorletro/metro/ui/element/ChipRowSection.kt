/*
 * Renders an element's chip row: a ChipRow container whose content is a ElementBindingChips given the
 * same element, callback and project.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Element
import com.dorletro.metro.model.Project
import com.dorletro.metro.ui.components.ChipRow

internal class ChipRowSection(
    private val element: Element,
    private val onChange: (Element, immediate: Boolean) -> Unit,
    private val project: Project?,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        ChipRow {
            // Invoked with the content block's receiver, so its items land inside the ChipRow.
            ElementBindingChips(element, project, onChange)
        }
    }
}
