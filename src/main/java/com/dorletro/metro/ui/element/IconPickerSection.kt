/*
 * Edits an element's icon reference: its ref feeds an IconPicker, and each pick copies the element
 * with the new ref and passes it, with the callback, to setProps.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Element
import com.dorletro.metro.model.Project
import com.dorletro.metro.ui.components.IconPicker

internal class IconPickerSection(
    private val element: Element,
    private val project: Project?,
    private val onChange: (Element, immediate: Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val ref = element.ref
        // Keyed on element, so the copy starts from the current element, not one from an earlier
        // composition.
        val onRefChange = remember(onChange, element) {
            { next: String ->
                setProps(onChange, element.copy(ref = next))
            }
        }
        IconPicker(
            selected = ref,
            project = project,
            lineColor = 0xFF0079C2L,
            onPick = onRefChange,
        )
    }
}
