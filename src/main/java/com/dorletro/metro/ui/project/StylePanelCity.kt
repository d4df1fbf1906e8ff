/*
 * Shows an editor for the project's city name in six output languages, with a lambda that stores
 * the edited names back into the project.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.ui.tr

// 城市名称：各语言版本的编辑
internal class StylePanelCity(private val ps: ProjectState) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val cityNames = ps.p.city
        val outputLanguages =
        listOf(
            tr("城市"), tr("注音"), "EN", tr("简中"), "한국어", tr("繁中")
        )
        // The lambda copies the project and replaces only its city names with the edited value.
        NamesEditor(cityNames, "city", ps, outputLanguages) { pr, n ->
            pr.copy(city = n)
        }
    }
}
