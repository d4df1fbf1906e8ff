/*
 * Shows chips that bind an element's ref either to "@line" or to one project line's id, and sends
 * each choice through setProps.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.dorletro.metro.model.Element
import com.dorletro.metro.model.Project
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Chip

@Composable
fun RowScope.ElementBindingChips(e: Element, project: Project?, onChange: (Element, Boolean) -> Unit) {
    // A blank ref counts as "@line", so this chip starts selected. Tapping it writes "@line"
    // explicitly.
    B3Chip(tr("跟随绑定"), e.ref == "@line" || e.ref.isBlank(), onClick = { setProps(onChange, e.copy(ref = "@line")) })
    // With a null project only the follow chip appears. A blank main name falls back to the line
    // code.
    project?.lines?.forEach { ln ->
        B3Chip(
            text = ln.name.main.ifBlank { ln.code }, selected = e.ref == ln.id,
            color = Color(ln.color.toInt()), onClick = { setProps(onChange, e.copy(ref = ln.id)) },
        )
    }
}
