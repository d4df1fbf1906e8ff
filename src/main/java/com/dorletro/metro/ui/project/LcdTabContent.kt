/*
 * Picks and shows one LCD settings panel for a tab index, giving each panel a handler built from
 * the shared project state. Each handler is kept across recompositions until the project state
 * object changes, so edits made from any panel go back into the same project state.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.LcdConfig

/**
 * Content of the LCD screen's setting tabs: shows the panel for the selected tab index,
 * each wired to an update callback bound to the project state.
 */
class LcdTabContent(
    private val ps: ProjectState,
    private val cfg: LcdConfig,
) {
    @Composable
    operator fun ColumnScope.invoke(tab: Int) {
        // Indices 0 to 4 choose the layout, animation, language, content and look panels. Any
        // other value, negative ones included, shows the text panel.
        when (tab) {
            0 -> {
                // Each branch is its own remember call site. Switching tabs builds that tab's
                // handler anew, while staying on one tab reuses its handler until ps changes.
                val h = remember(ps) { LcdLayoutUpdater(ps) }
                // The layout panel is the only one given the project state directly as well as
                // through its handler.
                LcdLayoutTab(ps, cfg, h)
            }
            1 -> {
                val h = remember(ps) { LcdAnimUpdater(ps) }
                LcdAnimTab(cfg, h)
            }
            2 -> {
                val h = remember(ps) { LcdLangUpdater(ps) }
                LcdLangTab(cfg, h)
            }
            3 -> {
                val h = remember(ps) { LcdContentUpdater(ps) }
                LcdContentTab(cfg, h)
            }
            4 -> {
                val h = remember(ps) { LcdLookUpdater(ps) }
                LcdLookTab(cfg, h)
            }
            else -> {
                val h = remember(ps) { LcdTextUpdater(ps) }
                LcdTextTab(cfg, h)
            }
        }
    }
}
