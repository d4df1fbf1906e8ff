/*
 * Shows a grid of switches for the map style's label flags. Each Toggle pairs a caption with the
 * current MapStyle value and a callback that passes projectState.upd a copy of the style with only
 * that flag set to the new value.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.tr

/** 站名、注音、各语种标注、站号文字与文字白边的显示开关。 */
internal class LabelTypeToggles(
    private val style: MapStyle,
    private val projectState: ProjectState,
) {
    /**
     * Overriding invoke as a ColumnScope extension lets an instance be passed anywhere column
     * content is expected.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // The English and Korean captions skip tr, so they stay fixed whatever the language.
        val labelToggles = listOf(
            Toggle(tr("站名"),      style.showLabels)         { stylePanelUpd(projectState) { s -> s.copy(showLabels = it) } },
            Toggle(tr("注音"),      style.showRuby)           { stylePanelUpd(projectState) { s -> s.copy(showRuby = it) } },
            Toggle("English",       style.showEn)             { stylePanelUpd(projectState) { s -> s.copy(showEn = it) } },
            Toggle(tr("中文"),      style.showZh) { stylePanelUpd(projectState) { s -> s.copy(showZh = it) } },
            Toggle("한국어",          style.showKo) { stylePanelUpd(projectState) { s -> s.copy(showKo = it) } },
            Toggle(tr("站号文字"),   style.showNumbers)        { stylePanelUpd(projectState) { s -> s.copy(showNumbers = it) } },
            Toggle(tr("文字白边"),   style.labelHalo)      { stylePanelUpd(projectState) { s -> s.copy(labelHalo = it) } },
        )
        // List order is the grid order.
        ToggleGrid(labelToggles)
    }
}
