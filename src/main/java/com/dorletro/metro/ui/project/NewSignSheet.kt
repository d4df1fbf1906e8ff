/*
 * Builds a bottom sheet for creating a sign: three chip rows pick a template, a station and a line
 * serving that station, all held in remembered state. The create button builds the sign with
 * Signs.make, appends it to the project through ProjectState.edit, closes the sheet, then passes
 * the new id to the caller.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Signs
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.B3Sheet
import com.dorletro.metro.ui.components.ChipRow
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.SectionTitle
import com.dorletro.metro.ui.tr

// New-sign sheet: picks a template, station and line and adds the resulting sign to the project.
@Composable internal fun NewSignSheet(ps: ProjectState, visible: Boolean, onDismiss: () -> Unit, onCreated: (String) -> Unit) {
    val p = ps.p
    // Not keyed on visible, so the chosen template carries over between openings while the sheet
    // stays composed.
    val tplState = remember { mutableStateOf(Signs.templates.first().key) }
    val tpl by tplState
    // Prefer an interchange station (served by more than one line) as the initial pick.
    val stState = remember(visible) { mutableStateOf(p.stations.firstOrNull { Net.linesAt(p, it.id).size > 1 }?.id ?: p.stations.firstOrNull()?.id ?: "") }
    val st by stState
    // Keyed on st, so picking another station resets the line to that station's first line, or ""
    // when no line serves it.
    val lnState = remember(visible, st) { mutableStateOf(Net.linesAt(p, st).firstOrNull()?.id ?: "") }
    val ln by lnState
    B3Sheet(visible, onDismiss, title = tr("新建贴纸")) {
        SectionTitle(tr("模板"))
        ChipRow { NewSignSheetTemplateChips(tplState) }
        SectionTitle(tr("站点"))
        ChipRow { NewSignSheetStationChips(p, stState) }
        SectionTitle(tr("线路"))
        // The line chips are recomputed from the current station, so only lines at st can be
        // chosen (all lines when no line serves it).
        ChipRow { NewSignSheetLineChips(p, stState, lnState) }
        Gap(20.dp)
        B3Button(tr("创建"), Modifier.fillMaxWidth(), onClick = remember(ps, st, ln, onDismiss, onCreated) {{
            val d = Signs.make(tpl, ps.p, st, ln)
            // Copies the project with a new signs list that has the sign appended at the end.
            ps.edit { q -> q.copy(signs = q.signs + d) }
            // The sheet is closed before the caller gets the id.
            onDismiss(); onCreated(d.id)
        }})
    }
}
