/*
 * Builds the map project's export panel and the small edit helpers used by its other panels. The
 * export panel shows four tabs: image, full project, station CSV and settings. The file tabs turn
 * the current `ps.p` into bytes through `MapExporter` or `encodeLkMetro` and hand them to
 * `saver.save` with a name and MIME type. CSV import runs the other way: it parses the file
 * against the current project and applies the result to `ps`. Each helper wraps one change in
 * `ps.edit`, passing a key string, and replaces only the object whose id matches.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dorletro.metro.font.FontCat
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.MapArea
import com.dorletro.metro.model.MapLabel
import com.dorletro.metro.model.Names
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Station
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.rememberOpener
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SettingRow
import com.dorletro.metro.ui.components.SettingTabs
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.FontSizes
import com.dorletro.metro.ui.tr
import kotlin.math.roundToInt

// ========== 发布（PNG、矢量 PDF/SVG、完整 .lkmetro、CSV）==========
@Composable
private fun ExportPanel(ps: ProjectState) {
    val c = B3.c
    val saver = rememberSaver()
    // A blank project name falls back to a translated default, and this base name is used for
    // every exported file.
    val name = ps.p.name.ifBlank { tr("线路图") }
    // Starts at 2, and the slider below allows 1 to 4 with 5 inner steps, so the values go in 0.5
    // increments (1, 1.5, … 4).
    val scale = remember { mutableFloatStateOf(2f) }
    val transparent = remember { mutableStateOf(false) }

    val app = LocalApp.current
    // The picked file is decoded as UTF-8 and imported against the current project; stations and
    // connections are applied only when the import reports ok, while a toast is shown either way.
    val openCsv = rememberOpener { bytes, _ ->
        val r = com.dorletro.metro.io.CsvImporter.importCsv(bytes.decodeToString(), ps.p)
        if (r.ok) ps.applyStations(r.stations, r.connections)
        // On failure the importer's own error is shown, or a generic message if it gives none.
        app.setToast(tr(if (r.ok) "已导入 ${r.stations.size} 个站点" else (r.error ?: "导入失败")))
    }

    val expTabs = listOf(tr("图片"), tr("项目"), tr("站点表"), tr("设置"))
    // Index 3 and any other index fall through to the configuration section keyed "map_style".
    SettingTabs(expTabs, "export") { idx -> when (idx) {
        0 -> {
    Group("PNG") {
        Text(tr("宽度 倍率"), fontSize = FontSizes.bodySmall, fontFamily = FontCat.Primary.fontFamily)
        Slider(value = scale.floatValue, onValueChange = { scale.floatValue = it }, valueRange = 1f..4f, steps = 5)
        SettingRow(tr("透明背景")) { Switch(transparent.value, {
            transparent.value = it
        }, Modifier.height(20.dp)) }
        // The file name records the pixel width as scale × 1920, truncated; at scale 2.5 it reads
        // "-w4800.png".
        Button(onClick = {
            saver.save("${name}-w${(scale.floatValue * 1920).toInt()}.png", MapExporter.toPng(ps.p, scale.floatValue, transparent.value), "image/png")
        }, modifier = Modifier.fillMaxWidth()) { Text(tr("保存 PNG"), fontFamily = FontCat.Primary.fontFamily) }
    }
    Group(tr("矢量")) {
        Text(tr("PDF / SVG 矢量线路图，放大不失真"), color = c.text3, fontSize = FontSizes.caption, fontFamily = FontCat.Primary.fontFamily)
        Button(onClick = {
            saver.save("$name.pdf", MapExporter.toPdf(ps.p), "application/pdf")
        }, modifier = Modifier.fillMaxWidth()) { Text(tr("保存 PDF"), fontFamily = FontCat.Primary.fontFamily) }
        OutlinedButton(onClick = {
            saver.save("$name.svg", MapExporter.toSvg(ps.p).encodeToByteArray(), "image/svg+xml")
        }, modifier = Modifier.fillMaxWidth()) { Text(tr("保存 SVG"), fontFamily = FontCat.Primary.fontFamily) }
    }
    }
      1 -> {
    Group(tr("完整项目 .lkmetro")) {
        Text(tr("含全部站点、设置、ID 编码与线路历史快照，可在本应用新建/打开整份继承"), color = c.text3, fontSize = FontSizes.caption, fontFamily = FontCat.Primary.fontFamily)
        Button(onClick = {
            saver.save("$name.lkmetro", ps.p.encodeLkMetro().encodeToByteArray(), "application/json")
        }, modifier = Modifier.fillMaxWidth()) { Text(tr("导出完整项目"), fontFamily = FontCat.Primary.fontFamily) }
    }
    }
      2 -> {
    Group(tr("站点表 CSV")) {
        Text(tr("仅站点数据，便于 Excel 编辑；CSV 导入仅添加站点，线路编码保持原有"), color = c.text3, fontSize = FontSizes.caption, fontFamily = FontCat.Primary.fontFamily)
        Button(onClick = { saver.save("$name.csv", MapExporter.toCsv(ps.p).encodeToByteArray(), "text/csv") }, modifier = Modifier.fillMaxWidth()) { Text(tr("导出 CSV"), fontFamily = FontCat.Primary.fontFamily) }
        // Both CSV MIME types are offered so the picker matches files labelled either way.
        OutlinedButton(onClick = { openCsv(arrayOf("text/csv", "text/comma-separated-values")) }, modifier = Modifier.fillMaxWidth()) { Text(tr("导入 CSV（追加站点）"), fontFamily = FontCat.Primary.fontFamily) }
    }
    }
      else -> ConfigIOSection(ps, "map_style")
    } }
    Color.Unspecified
    FontCat.SANS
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
private fun reverseLineNodes(it: Line): Line = it.copy(nodes = it.nodes.reversed())

private fun labelPanelUpd(ps: ProjectState, label: MapLabel, key: String = "", f: (MapLabel) -> MapLabel) =
    ps.edit(key) { MapOps.updLabel(it, label.id, f) }

/**
 * Size edits use the key "s-<id>" and rotation edits use "r-<id>", so each kind of change on each
 * label gets its own key.
 */
private fun labelPanelSetSize(label: MapLabel, ps: ProjectState, v: Float) =
    labelPanelUpd(ps, label, "s-${label.id}") { s -> s.copy(size = v) }

/**
 * Rounds to the nearest whole degree, so 44.6 shows as "45°".
 */
private fun labelDegreeText(it: Float): String = "${it.roundToInt()}°"

private fun labelPanelSetRotation(label: MapLabel, ps: ProjectState, v: Float) =
    labelPanelUpd(ps, label, "r-${label.id}") { s -> s.copy(rotation = v) }

/**
 * Every label with this id is filtered out of the project, and the panel closes only after that
 * edit has been issued.
 */
private fun labelPanelDelete(ps: ProjectState, close: () -> Unit, label: MapLabel) {
    ps.edit { it.copy(labels = it.labels.filter { l -> l.id != label.id }) }
    close()
}

private fun areaPanelUpd(ps: ProjectState, area: MapArea, key: String = "", f: (MapArea) -> MapArea) =
    ps.edit(key) { MapOps.updArea(it, area.id, f) }

/**
 * The caller's key gets "-names" appended, so "st1" becomes "st1-names", and `set` decides where
 * in the project the new names are written.
 */
private fun namesEditorSave(
    ps: ProjectState,
    key: String,
    set: (com.dorletro.metro.model.Project, com.dorletro.metro.model.Names) -> com.dorletro.metro.model.Project,
    nn: com.dorletro.metro.model.Names
) = ps.edit(key + "-names") { set(it, nn) }
