/*
 * Offers one switch that turns automatic announcing on LCD or marquee phase changes on or off.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.tr

@Composable
internal fun ColumnScope.AnnounceToggle(cfg: com.dorletro.metro.model.AnnounceConfig, ps: ProjectState) {
    // Single-column grid; flipping stores a copy of the config with only auto changed.
    ToggleGrid(listOf(Toggle(tr("LCD / 走马灯切换阶段时自动报站"), cfg.auto) { v -> announceScreenUpd(ps, "") { it.copy(auto = v) } }), 1)
}
