/*
 * Renders two colour pickers for the LED background and bezel side by side, each sending the
 * picked colour to ledScreenUpd as a copy of cfg.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.LedConfig
import com.dorletro.metro.ui.components.ColorGrid
import com.dorletro.metro.ui.components.ColorItem
import com.dorletro.metro.ui.tr

internal class LedColorColumn(
  private val cfg: LedConfig,
  private val ps: ProjectState,
) {
  @Composable
  operator fun invoke(scope: ColumnScope) { with(scope) {
    ColorGrid(listOf(
      ColorItem(tr("底色"), cfg.bg) { v -> ledScreenUpd(ps, "bg") { it.copy(bg = v) } },
      ColorItem(tr("外框"), cfg.bezel) { v -> ledScreenUpd(ps, "bz") { it.copy(bezel = v) } },
    ), cols = 2)
  } }
}
