/*
 * Renders LED alignment controls in a column; each reads its value from cfg and reports changes to
 * ledScreenUpd as a one-field copy of the config.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.LedConfig
import com.dorletro.metro.ui.components.StepGrid
import com.dorletro.metro.ui.components.StepItem
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.tr

/**
 * Called with the column scope, so an instance can stand in for column content.
 */
internal class LedAlignmentColumn(
  private val cfg: LedConfig,
  private val ps: ProjectState,
) {
  @Composable
  operator fun invoke(scope: ColumnScope) { with(scope) {
    ToggleGrid(listOf(
      Toggle(tr("像素对齐（关闭抗锯齿）"), cfg.pixelPerfect) { v -> ledScreenUpd(ps, "") { it.copy(pixelPerfect = v) } },
    ), cols = 1)
    // The range 0.1 to 0.9 with a step of 0.05 gives 17 positions.
    SliderRow(tr("取样阈值"), cfg.threshold, 0.1f..0.9f, 0.05f) { v -> ledScreenUpd(ps, "thr") { it.copy(threshold = v) } }
    StepGrid(listOf(
      StepItem(tr("垂直偏移"), cfg.vOffset, -6..6) { v -> ledScreenUpd(ps, "") { it.copy(vOffset = v) } },
    ), cols = 1)
  } }
}
