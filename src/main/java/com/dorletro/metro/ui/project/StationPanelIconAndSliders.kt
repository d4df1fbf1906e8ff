/*
 * Shows a station's icon picker and an icon-size slider. Each change goes through ps.edit, which
 * gets the current project and keeps the copy that MapOps.updStation returns. Picking a "c:"
 * preset also copies that preset into the project's icon list if it is not already there.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Station
import com.dorletro.metro.render.Library
import com.dorletro.metro.ui.components.IconPicker
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.tr

@Composable
fun ColumnScope.StationPanelIconAndSliders(st: Station, p: Project, lines: List<Line>, ps: ProjectState) {
    // 站标
    IconPicker(
        selected = st.icon,
        project = p,
        lineColor = lines.firstOrNull()?.color ?: 0xFF8E8E93L,
        enabled = true,
    ) { v ->
        ps.edit { pr ->
            var np = MapOps.updStation(pr, st.id) { it.copy(icon = v) }
            // 如果选的是预设图标，自动添加到图标库
            if (v.startsWith("c:") && np.icons.none { it.id == v.removePrefix("c:") }) {
                // The icon id is the value without its "c:" prefix. If Library.icons has no match,
                // the station still takes the value, but nothing is added to the list.
                val preset = Library.icons.find { it.id == v.removePrefix("c:") }
                if (preset != null) np = np.copy(icons = np.icons + preset)
            }
            np
        }
    }
    // Scale runs from 0.4 to 3.0 in steps of 0.05 and shows as, for example, ×1.25. Every slider
    // edit for one station uses the same merge key, "is-" plus the station id.
    SliderRow(tr("大小"), st.iconScale, 0.4f..3.0f, 0.05f, fmt = { "×" + "%.2f".format(it) }) { v ->
        ps.edit(key = "is-" + st.id) { pr -> MapOps.updStation(pr, st.id) { it.copy(iconScale = v) } }
    }
}
