/*
 * Adds one small button per token; each tap appends that token in braces to the element's text, so
 * "x" adds "{x}", again on every tap.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Element
import com.dorletro.metro.ui.components.SmallBtn

@Composable
fun RowScope.ElementChips(tokens: List<String>, onChange: (Element, Boolean) -> Unit, e: Element) {
    tokens.forEach { t ->
        SmallBtn("{$t}", onClick = { onChange(e.copy(text = e.text + "{$t}"), true) })
    }
}
