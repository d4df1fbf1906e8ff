/*
 * Builds a grid of switches for a StripConfig's display flags: each switch shows its current value
 * from cfg, and a flip goes to ProjectState.stripScreenUpd as a copy of the config with one field
 * replaced.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.StripConfig
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.tr

@Composable
fun ColumnScope.StripToggles(cfg: StripConfig, ps: ProjectState) {
  // Each handler is remembered with ps as the key, so recomposition reuses the same lambda until a
  // different ProjectState is passed in.
  val np = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showTitle = v) } } }
  val nB = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(titleBand = v) } } }
  val nR = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showRuby = v) } } }
  val nE = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showEn = v) } } }
  val nZ = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showZh = v) } } }
  val nK = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showKo = v) } } }
  val nN = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showNumber = v) } } }
  val nH = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showTransfers = v) } } }
  val nM = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showMinutes = v) } } }
  val nD = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(passedGray = v) } } }
  // Each Toggle pairs a cfg field with the handler that copies that same field; every label except
  // the English and Korean ones goes through tr.
  ToggleGrid(listOf(
    Toggle(tr("标题栏"), cfg.showTitle, np),
    Toggle(tr("标题栏用线路色"), cfg.titleBand, nB),
    Toggle(tr("注音"), cfg.showRuby, nR),
    Toggle("English", cfg.showEn, nE),
    Toggle(tr("中文"), cfg.showZh, nZ),
    Toggle("한국어", cfg.showKo, nK),
    Toggle(tr("站号"), cfg.showNumber, nN),
    Toggle(tr("换乘线路"), cfg.showTransfers, nH),
    Toggle(tr("分钟数"), cfg.showMinutes, nM),
    Toggle(tr("已过站变灰"), cfg.passedGray, nD),
  ))
}
