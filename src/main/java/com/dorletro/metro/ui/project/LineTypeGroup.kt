/*
 * Provides a line-panel section that edits the line's type name in six labelled language fields.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Line
import com.dorletro.metro.ui.tr

/** Names editor for the line's type label. */
@Composable
internal fun ColumnScope.LineTypeGroup(ps: ProjectState, line: Line) {
    // The key adds the line id to a fixed prefix, so it differs per line; saving rewrites only
    // typeName of the line with that id.
    NamesEditor(line.typeName, "ty-${line.id}", ps,
        listOf(tr("种别"), tr("注音"), "EN", tr("简中"), "한국어", tr("繁中")),
        { pr, n -> MapOps.updLine(pr, line.id) { it.copy(typeName = n) } })
}
