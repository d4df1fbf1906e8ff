/*
 * Shows two RefColorField editors, fill then stroke, each with a translated label. An edit copies
 * the element with only that field replaced and passes it, with the callback, to setProps.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Element
import com.dorletro.metro.ui.components.RefColorField
import com.dorletro.metro.ui.tr

internal class ColorFieldsSection(
    private val element: Element,
    private val onChange: (Element, immediate: Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val fillLabel = tr("填充")
        val fill = element.fill
        // Remembered per onChange and element, so the callback stays stable across recompositions
        // yet always copies from the current element.
        val onFillChange = remember(onChange, element) {
            { next: String
                ->
                setProps(onChange, element.copy(fill = next))
            }
        }
        RefColorField(
            label = fillLabel,
            value = fill,
            onChange = onFillChange,
        )

        val strokeLabel = tr("描边")
        val stroke = element.stroke
        // Also keyed on element: once an element with the new fill arrives, this lambda is
        // rebuilt, so a later stroke edit keeps that fill.
        val onStrokeChange = remember(onChange, element) {
            { next: String
                ->
                setProps(onChange, element.copy(stroke = next))
            }
        }
        RefColorField(
            label = strokeLabel,
            value = stroke,
            onChange = onStrokeChange,
        )
    }
}
