/*
 * Renders a multi-line text field for an element, then a chip row of tokens; each edit yields an
 * element copy passed with onChange to setProps.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Element
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.components.ChipRow
import com.dorletro.metro.ui.components.Gap

/** Text field for the element's text, followed by a row of chips for the available tokens. */
internal class TokenFieldContent(
    private val e: Element,
    private val onChange: (Element, Boolean) -> Unit,
    private val tokens: List<String>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Keying remember on e rebuilds the callback after each edit, so it copies the current
        // element rather than a stale one.
        B3Field(value = e.text, onValueChange = remember(onChange, e) {
            { v: String ->
                setProps(onChange, e.copy(text = v))
            }
        }, singleLine = false, minLines = 2)
        // With no tokens, both the gap and the chip row are skipped.
        if (tokens.isNotEmpty()) {
            Gap(6.dp); ChipRow {
                ElementChips(tokens, onChange, e)
            }
        }
    }
}
