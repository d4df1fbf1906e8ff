/*
 * Binds a text field to the design's name; each edit goes through updateSignDesign with key "n", copying the
 * design with the new name.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.ui.components.B3Field

@Composable
fun ColumnScope.SignEditorNameField(d: SignDesign, ps: ProjectState) {
    B3Field(d.name, remember(ps, d) { { v: String -> updateSignDesign(ps, d, "n") { it.copy(name = v) } } })
}
