/*
 * Lets the user pick an element's shape style, which is stored as a string key in the element's
 * text property.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Element
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.OptionGrid

@Composable
fun ColumnScope.ElementShapeField(e: Element, onChange: (Element, Boolean) -> Unit) {
    val shapes = listOf("b:metro" to tr("圆形"), "b:jr" to tr("方形"), "b:filled" to tr("实心"), "b:line" to tr("仅线路"))
    // Blank text shows "b:metro" as selected, but the element stays blank until the user picks an
    // option.
    OptionGrid(shapes, e.text.ifBlank { "b:metro" }, 4) { setProps(onChange, e.copy(text = it)) }
}
