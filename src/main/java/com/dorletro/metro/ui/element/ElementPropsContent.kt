/*
 * Shows a font picker and a weight row for one element. Each pick copies the element with only
 * that field changed and passes the copy to onChange with the flag always set to true.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Element
import com.dorletro.metro.ui.components.FontGrid
import com.dorletro.metro.ui.components.FontItem
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.WeightRow
import com.dorletro.metro.ui.tr

/**
 * 字体和词重控件内容
 */
class ElementPropsContent(
    private val e: Element,
    private val onChange: (Element, Boolean) -> Unit,
) {
    // 把改过的元素交给 onChange
    private fun set(n: Element) = onChange(n, true)

    @Composable
    operator fun invoke(scope: ColumnScope) {
        val t = tr("字体")
        FontGrid(listOf(FontItem(t, e.font) { set(e.copy(font = it)) }), 1)
        Gap(6.dp)
        // The weight row also gets the current font, not just the weight.
        WeightRow(e.font, e.weight) { set(e.copy(weight = it)) }
    }
}
