/*
 * Builds the map project's export panel and the small edit helpers used by its other panels. The
 * export panel shows four tabs: image, full project, station CSV and settings. The file tabs turn
 * the current `ps.p` into bytes through the Repo producers and hand them to `saver.save` with a
 * name and MIME type. CSV import runs the other way: it merges the file into the current project
 * with Repo.importCsv as one edit. Each helper wraps one change in `ps.edit`, passing a key
 * string, and replaces only the object whose id matches.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.MapArea
import com.dorletro.metro.model.MapLabel
import com.dorletro.metro.model.Station
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.rememberOpener
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SettingTabs
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.tr
import kotlin.math.roundToInt

// ========== 发布（PNG、矢量 PDF/SVG、完整 .lkmetro、CSV）==========
@Composable
internal fun ExportPanel(ps: ProjectState) {
    val c = B3.c
    val saver = rememberSaver()
    // A blank project name falls back to a translated default, and this base name is used for
    // every exported file.
    val name = ps.p.name.ifBlank { tr("线路图") }
    // Starts at 2; the slider in ExportPngContent allows 1 to 6 in steps of 0.5.
    val scale = remember { mutableFloatStateOf(2f) }
    val transparent = remember { mutableStateOf(false) }

    val app = LocalApp.current
    // The picked file is merged into the current project as one undoable edit, and a toast is
    // shown afterwards.
    val openCsv = rememberOpener { bytes, _ ->
        ps.edit { Repo.importCsv(it, bytes) }
        app.toast(tr("已导入站点"))
    }

    val expTabs = listOf(tr("图片"), tr("项目"), tr("站点表"), tr("设置"))
    // Index 3 and any other index fall through to the configuration section keyed "map_style".
    SettingTabs(expTabs, "export") { idx -> when (idx) {
        0 -> {
    Group("PNG") { ExportPngContent(saver, name, ps, scale, transparent) }
    Group(tr("矢量")) { with(ExportVectorContent(c, saver, name, ps)) { invoke() } }
    }
      1 -> {
    Group(tr("完整项目 .lkmetro")) { ExportPanelColumn(c, saver, name, ps, app, this) }
    }
      2 -> {
    Group(tr("站点表 CSV")) { with(ExportCsvContent(c, saver, name, ps, openCsv)) { Content() } }
    }
      else -> ConfigIOSection(ps, "map_style")
    } }
}

/** 站点改动的更新入口 */
internal fun stationPanelUpd(ps: ProjectState, st: Station, key: String = "", f: (Station) -> Station) =
    ps.edit(key) { MapOps.updStation(it, st.id, f) }

/**
 * Works the same way as the station helper, locating the line by `line.id` through
 * `MapOps.updLine`.
 */
internal fun linePanelUpd(ps: ProjectState, line: Line, key: String = "", f: (Line) -> Line) =
    ps.edit(key) { MapOps.updLine(it, line.id, f) }

/**
 * Only the node order flips, so traversal runs from the other end; every other field is copied
 * unchanged.
 */
internal fun reverseLineNodes(it: Line): Line = it.copy(nodes = it.nodes.reversed())

internal fun labelPanelUpd(ps: ProjectState, label: MapLabel, key: String = "", f: (MapLabel) -> MapLabel) =
    ps.edit(key) { MapOps.updLabel(it, label.id, f) }

/**
 * Size edits use the key "s-<id>" and rotation edits use "r-<id>", so each kind of change on each
 * label gets its own key.
 */
internal fun labelPanelSetSize(label: MapLabel, ps: ProjectState, v: Float) =
    labelPanelUpd(ps, label, "s-${label.id}") { s -> s.copy(size = v) }

/**
 * Rounds to the nearest whole degree, so 44.6 shows as "45°".
 */
internal fun labelDegreeText(it: Float): String = "${it.roundToInt()}°"

internal fun labelPanelSetRotation(label: MapLabel, ps: ProjectState, v: Float) =
    labelPanelUpd(ps, label, "r-${label.id}") { s -> s.copy(rotation = v) }

/**
 * Every label with this id is filtered out of the project, and the panel closes only after that
 * edit has been issued.
 */
internal fun labelPanelDelete(ps: ProjectState, close: () -> Unit, label: MapLabel) {
    ps.edit { it.copy(labels = it.labels.filter { l -> l.id != label.id }) }
    close()
}

internal fun areaPanelUpd(ps: ProjectState, area: MapArea, key: String = "", f: (MapArea) -> MapArea) =
    ps.edit(key) { MapOps.updArea(it, area.id, f) }

/**
 * The caller's key gets "-names" appended, so "st1" becomes "st1-names", and `set` decides where
 * in the project the new names are written.
 */
internal fun namesEditorSave(
    ps: ProjectState,
    key: String,
    set: (com.dorletro.metro.model.Project, com.dorletro.metro.model.Names) -> com.dorletro.metro.model.Project,
    nn: com.dorletro.metro.model.Names
) = ps.edit(key + "-names") { set(it, nn) }
