/*
 * Shows a text field bound to the element's name; each edit sends a copy with the new name to
 * onChange, flagged true.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Element
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.tr

@Composable
fun ColumnScope.ElementNameField(e: Element, onChange: (Element, Boolean) -> Unit) {
    B3Field(e.name, { onChange(e.copy(name = it), true) }, placeholder = tr("便于在图层里识别"))
}
