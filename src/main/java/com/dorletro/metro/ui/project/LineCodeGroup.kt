/*
 * Edits a line's code through a B3Field and keeps at most three characters.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Line
import com.dorletro.metro.ui.components.B3Field

@Composable
fun ColumnScope.LineCodeGroup(
    l: Line,
    ps: ProjectState,
    upd: (ProjectState, Line, String?, (Line) -> Line) -> Unit
) {
    // Unlike numbering, this passes a key built from l.id. take(3) cuts longer input, so "ABCD" is
    // stored as "ABC", and shorter input is kept whole.
    B3Field(value = l.code, onValueChange = remember(ps, l) {
        { v: String ->
            upd(ps, l, "code-" + l.id) { it.copy(code = v.take(3)) }
        }
    })
}
