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
  val onShowTitle = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showTitle = v) } } }
  val onTitleBand = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(titleBand = v) } } }
  val onShowRuby = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showRuby = v) } } }
  val onShowEn = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showEn = v) } } }
  val onShowZh = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showZh = v) } } }
  val onShowKo = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showKo = v) } } }
  val onShowNumber = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showNumber = v) } } }
  val onShowTransfers = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showTransfers = v) } } }
  val onShowMinutes = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(showMinutes = v) } } }
  val onPassedGray = remember(ps) { { v: Boolean -> ps.stripScreenUpd { it.copy(passedGray = v) } } }
  // Each Toggle pairs a cfg field with the handler that copies that same field; every label except
  // the English and Korean ones goes through tr.
  ToggleGrid(listOf(
    Toggle(tr("标题栏"), cfg.showTitle, onShowTitle),
    Toggle(tr("标题栏用线路色"), cfg.titleBand, onTitleBand),
    Toggle(tr("注音"), cfg.showRuby, onShowRuby),
    Toggle("English", cfg.showEn, onShowEn),
    Toggle(tr("中文"), cfg.showZh, onShowZh),
    Toggle("한국어", cfg.showKo, onShowKo),
    Toggle(tr("站号"), cfg.showNumber, onShowNumber),
    Toggle(tr("换乘线路"), cfg.showTransfers, onShowTransfers),
    Toggle(tr("分钟数"), cfg.showMinutes, onShowMinutes),
    Toggle(tr("已过站变灰"), cfg.passedGray, onPassedGray),
  ))
}
