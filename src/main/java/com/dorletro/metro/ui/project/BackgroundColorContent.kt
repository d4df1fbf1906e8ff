/*
 * Shows one color field bound to the design's bg value. Each string the field emits goes to
 * updateSignDesign as a design copy with bg replaced, tagged "bg".
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.RefColorField

internal class BackgroundColorContent(
    private val design: SignDesign,
    private val state: ProjectState,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        RefColorField(
            tr("底色"),
            design.bg,
            remember(state, design) {
                { v: String -> updateSignDesign(state, design, "bg") { it.copy(bg = v) } }
            },
        )
    }
}
