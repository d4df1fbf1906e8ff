/*
 * Builds the Compose side panels for a project map editor: actions on a selected area or node,
 * line creation, map style settings and export. Project changes go through ProjectState.edit,
 * which gets a function from the current project to a new one. Background, template and
 * grid-opacity settings are written straight to app.settings.mapBackground.prefs, not through
 * edit. Export work runs in ProjectState's coroutine scope and holds app.busy while the image
 * renders.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileOpen
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.MapArea
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.ui.tr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Removes every area whose id equals the selected one, then runs close so the panel is dismissed
 * after the edit is made.
 */
@Composable
private fun AreaPanel(ps: ProjectState, a: MapArea, close: () -> Unit) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        TextButton(onClick = {
            ps.edit { it.copy(areas = it.areas.filter { x -> x.id != a.id }) }
            close()
        }) { Text(tr("删除区域")) }
    }
}

@Composable
private fun NodePanel(ps: ProjectState, s: Sel.Nd, close: () -> Unit) {
    // If the line is gone or the index is out of range, the composable returns before emitting
    // anything, so a stale selection shows an empty panel.
    val l = ps.project.lines.firstOrNull { it.id == s.lineId } ?: return
    val n = l.nodes.getOrNull(s.idx) ?: return
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        // newStation returns the updated project and the new station together, so updLine is
        // applied to np and not pr; otherwise the new station would be dropped from the result.
        // Only the node at s.idx gets the station id; other nodes are copied unchanged.
        TextButton(onClick = {
            // Create a station at the node's position and attach it to this node
            ps.edit { pr ->
                val (np, st) = MapOps.newStation(pr, n.x, n.y)
                MapOps.updLine(np, l.id) { ln ->
                    ln.copy(nodes = ln.nodes.mapIndexed { k, x -> if (k == s.idx) x.copy(stationId = st.id) else x })
                }
            }
            close()
        }) { Text(tr("设为站点")) }
        // removeNode gets the line id and index, not the node object, so it works on whatever node
        // sits at that index in the project edit passes in.
        TextButton(onClick = {
            ps.edit { MapOps.removeNode(it, l.id, s.idx) }
            close()
        }) { Text(tr("删除节点")) }
    }
}

@Composable
private fun LinesPanel(ps: ProjectState, select: (String) -> Unit, onContinue: (String) -> Unit) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        TextButton(onClick = {
            var id: String? = null
            ps.edit {
                val (np, l) = MapOps.newLine(it)
                id = l.id
                np
            }
            id?.let(select)
        }) { Text(tr("新建线路")) }
    }
}

@Composable
private fun StylePanel(ps: ProjectState) {
    val p = ps.project
    val app = LocalAppState.current
    // prefs is read once per composition, and every setter below builds its new value from this
    // snapshot with copy.
    val prefs = app.settings.mapBackground.prefs

    // Applies a change to the project's map style as one edit step
    fun upd(key: String = "", f: (MapStyle) -> MapStyle) = ps.edit(key) { it.copy(style = f(it.style)) }

    // Each project-style control passes its own key to edit ("g", "r", "t", "ls" and so on), so
    // changes from different controls never share a key.
    Field(
        tr("网格大小 (px)"),
        sliderVal(p.style.gridSize, 12f..40f, 1, { "$it" }) { v -> upd("g") { it.copy(gridSize = v) } },
        MapHelp.style.gridSize
    )
    Field(
        tr("站点大小"),
        sliderVal(p.style.stationRadius, 1f..10f, 1, { "$it" }) { v -> upd("r") { it.copy(stationRadius = v) } },
        MapHelp.style.stationRadius
    )

    val tabLabels = listOf(tr("地铁网背景"), tr("网格"), tr("线路配置"))
    // The selected tab lives in remember, so it persists across recompositions and starts at 0
    // when the panel enters composition again.
    var bgTab by remember { mutableIntStateOf(0) }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        tabLabels.forEachIndexed { i, t ->
            FilterChip(i == bgTab, { bgTab = i }, label = { Text(t, fontSize = 12.sp) })
        }
    }

    // Only the tab that matches bgTab is composed. Index 0 is the background, 1 is the grid and 2
    // is the line config, matching the order of tabLabels.
    when (bgTab) {
    0 -> {
    // Map background: random theme templates, solid background color and its opacity
    Field(
        tr("不透明度"),
        sliderVal(prefs.opacity, 0.05f..1f, 1, { "${(it * 100 + 0.5f).toInt()}%" }) {
            // Adding 0.5 before toInt rounds to the nearest percent for display, so 0.456 shows as
            // 46%.
            app.settings.mapBackground.prefs = prefs.copy(opacity = it)
        },
        MapHelp.style.bgOpacity
    )

    Row(
        Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(tr("主题配色随机生成"), color = Txt2, fontSize = 12.sp)
        HelpTip(MapHelp.style.bgRandom, modifier = Modifier.padding(start = 2.dp))
        Spacer(Modifier.width(8.dp))
        AccentButton({ app.templates.regenerate() }) {
            Icon(Icons.Default.Refresh, null, tint = Color.White, modifier = Modifier.size(15.dp))
            Text(" " + tr("换一批"), fontSize = 12.sp, color = Color.White)
        }
    }
    // Thumbnails are laid out in rows of up to four, so ten templates give rows of 4, 4 and 2.
    app.templates.thumbs.chunked(4).forEach { row ->
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 3.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A thumbnail counts as selected when its style equals the saved background style.
            row.forEach { t ->
                Thumb(t, prefs.style, t.style == prefs.style, 56.dp) {
                    // Picking a template also resets the opacity to 100%
                    app.settings.mapBackground.prefs = prefs.copy(style = t.style, opacity = 1f)
                }
            }
        }
    }
    // The extra caption appears only when app.templates.ready is true.
    if (app.templates.ready) Box(
        Modifier.padding(start = 16.dp, top = 2.dp, bottom = 2.dp)
    ) { Text(tr("本地"), color = Txt2, fontSize = 11.sp) }

    Field(
        tr("自定义背景颜色"),
        HexColorField(prefs.customColor, { c -> app.settings.mapBackground.prefs = prefs.copy(customColor = c) }, modifier = Modifier.width(140.dp)),
        MapHelp.style.bgColor
    )
    } // end 0: map background
    1 -> {
    // Grid: the slider sets the grid line opacity
    val gridAlphaPct = (prefs.gridStyle.alpha * 100 + 0.5f).toInt()
    // Stored alpha runs from 0 to 1 but the slider shows whole percents: 0.374 becomes 37.4 + 0.5
    // = 37.9, which truncates to 37. On write, the value is divided by 100 and clamped back into
    // 0..1.
    Field(
        tr("透明度"),
        sliderVal(gridAlphaPct.toFloat(), 0f..100f, 1, { "${it.toInt()}%" }) { v ->
            app.settings.mapBackground.prefs = prefs.copy(gridStyle = prefs.gridStyle.copy(alpha = (v / 100f).coerceIn(0f, 1f)))
        },
        MapHelp.style.gridAlpha
    )
    } // end 1: grid
    2 -> {
    // Lines config
    Field(
        tr("线路配置"),
        sliderVal(p.style.lineThickness, 2f..12f, 1, { "$it" }) { v -> upd("t") { it.copy(lineThickness = v) } },
        MapHelp.style.lineThickness
    )
    // A Field with null content acts as a heading with a help tip over the toggle group.
    Field(tr("线型 · 锁定走向(全局)"), null, MapHelp.style.lineStyleLock)
    Column(
        Modifier.padding(horizontal = 16.dp).clip(RoundedCornerShape(8.dp)).background(Bg2).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Each toggle changes one boolean in the project style through upd, so it becomes an edit
        // step like the sliders.
        ToggleRow(p.style.lockStraight, { v -> upd("ls") { it.copy(lockStraight = v) } }, MapHelp.style.lockStraight,
            tr("直线段 横/竖/斜45°锁定"), checkStyle = CheckboxDefaults.colors(checkedColor = Accent, uncheckedColor = LineUnsel))
        ToggleRow(p.style.lockTurn, { v -> upd("lt") { it.copy(lockTurn = v) } }, MapHelp.style.lockTurn,
            tr("弯头/折线走向锁定"), checkStyle = CheckboxDefaults.colors(checkedColor = Accent, uncheckedColor = LineUnsel))
        ToggleRow(p.style.gridSnap, { v -> upd("gs") { it.copy(gridSnap = v) } }, MapHelp.style.gridSnap,
            tr("自动吸附到网格点(新点/拖动/贝塞尔重设)"), checkStyle = CheckboxDefaults.colors(checkedColor = Accent, uncheckedColor = LineUnsel))
        ToggleRow(p.style.angleLock, { v -> upd("al") { it.copy(angleLock = v) } }, MapHelp.style.angleLock,
            tr("Ctrl 角度锁定:落点吸附到邻点方向/90° 轴/45° 斜轴"), checkStyle = CheckboxDefaults.colors(checkedColor = Accent, uncheckedColor = LineUnsel))
    }
    } // end 2: lines config
    } // end when(bgTab)
}

@Composable
private fun ExportPanel(ps: ProjectState) {
    val app = LocalAppState.current
    val scope = ps.scope
    val clipboard = LocalClipboardManager.current
    // Scale and transparency are local to the panel and are not saved. Both buttons read them at
    // click time.
    var scale by remember { mutableFloatStateOf(1f) }
    var transparent by remember { mutableStateOf(false) }

    Field(tr("导出倍率"), sliderVal(scale, 0.5f..3.0f, 1, { "${it}x" }) { scale = it }, MapHelp.export.exportScale)
    Field(tr("透明背景"), Switch(transparent, { transparent = it }), MapHelp.export.transparentBg)

    BigButton(tr("一键导出到下载目录"), Accent, Icons.Filled.Save, MapHelp.export.exportToDownloads) {
        scope.launch {
            // busy is cleared in finally, so it resets even when rendering or writing throws.
            app.busy = true
            try {
                val p = ps.project
                // The project is read before the switch to Dispatchers.Default, so the render
                // works on one snapshot while later edits may still happen.
                val res = withContext(Dispatchers.Default) {
                    EntryImage.renderPng(p, scale, raster = app.settings.mapBackground.current(), bgColor = if (transparent) null else MapBackground.DEFAULT_GREY)
                }
                // The file name is the project title plus ".png", passed through safeFilename. A
                // null path from Downloads.write selects the failure toast. Otherwise only the
                // part after the last '/' is shown.
                val path = Downloads.write("${p.meta.title}.png".safeFilename(), Downloads.EXT_PNG, res.bytes)
                app.toast(if (path != null) "${tr("已导出到下载目录")}: ${path.substringAfterLast('/')}" else tr("导出失败"))
            } finally { app.busy = false }
        }
    }

    BigButton(tr("一键复制到剪贴板"), Bg3, Icons.Filled.Save, MapHelp.export.copyToClipboard) {
        scope.launch {
            app.busy = true
            try {
                val p = ps.project
                val res = withContext(Dispatchers.Default) {
                    // When transparent is on, both raster and bgColor are null for the clipboard
                    // image. Otherwise the current background raster is drawn with the default
                    // grey.
                    EntryImage.renderPng(p, scale, raster = if (transparent) null else app.settings.mapBackground.current(), bgColor = if (transparent) null else MapBackground.DEFAULT_GREY)
                }
                clipboard.setImage(res.bytes)
                app.toast(tr("已复制到剪贴板"))
            } finally { app.busy = false }
        }
    }

    Field(tr("导入CSV"), null, MapHelp.export.importCsv)
    // The picker is limited to csv files. The bytes are merged into the project by Repo.importCsv
    // as a single edit, and the toast is shown after edit returns.
    BigButton(tr("导入CSV(人工编辑)"), Bg3, Icons.Filled.FileOpen, MapHelp.export.importCsv) {
        app.openFile(listOf("csv")) { bytes, _ ->
            ps.edit { Repo.importCsv(it, bytes) }
            app.toast(tr("已导入站点"))
        }
    }
}
