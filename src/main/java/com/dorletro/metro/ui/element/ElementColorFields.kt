/*
 * Edits an element's fill and stroke colours. Each pick copies the element with only that one
 * property replaced, then hands the copy to setProps.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Element
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.RefColorField

@Composable
fun ColumnScope.ElementColorFields(e: Element, onChange: (Element, Boolean) -> Unit) {
    RefColorField(tr("文字颜色"), e.fill) { setProps(onChange, e.copy(fill = it)) }
    RefColorField(tr("描边（光晕）"), e.stroke) { setProps(onChange, e.copy(stroke = it)) }
}
