/*
 * Renders the station-icon tab as one vertically scrolling page. A row of palette swatches picks
 * the sample color that every preview is drawn in. One grid shows the built-in styles, and a
 * second lists the user's custom icons behind a leading tile that opens the editor with no id. The
 * custom list is re-read from Library only when app.iconsVersion changes, so anything that adds or
 * edits icons must bump that version for the grid to refresh. Import runs through a document
 * opener that feeds importIcons, and export runs through a saver that writes Library.exportIcons.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.model.Palette
import com.dorletro.metro.render.Library
import com.dorletro.metro.render.StationIcons
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.Route
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.rememberOpener
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.AutoGrid
import com.dorletro.metro.ui.components.ChipRow
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.IconPreview
import com.dorletro.metro.ui.components.LocalDockFocus
import com.dorletro.metro.ui.components.LocalWide
import com.dorletro.metro.ui.components.SectionTitle
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.Swatch
import com.dorletro.metro.ui.components.castPress
import com.dorletro.metro.ui.components.pageWidth
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.components.toColor
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

/* ===================================== 图标 ===================================== */

@Composable
fun IconsTab() {
    val app = LocalApp.current
    val c = B3.c
    val ctx = LocalContext.current
    // The preview color is held as a raw ARGB Long. The state object itself, not just its value,
    // is passed to showIcon, so that call works with the same state the swatches below change.
    val sampleState = remember { mutableStateOf(0xFF0079C2L) }
    var sample by sampleState
    val saver = rememberSaver()
    val version = app.iconsVersion
    // Keyed on version, so Library.icons is read again only when version changes; until then the
    // list captured earlier is reused.
    val icons = remember(version) { Library.icons }
    val focus = LocalDockFocus.current
    // The opener hands over the picked file's bytes and name, which go with the context and app to
    // importIcons.
    val open = rememberOpener { bytes, name -> importIcons(ctx, app, bytes, name) }

    // Bottom padding grows from 120 dp to 300 dp while the dock focus is expanded, leaving extra
    // scroll room at the end of the page.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).pageWidth(1120.dp)
            .padding(horizontal = if (LocalWide.current) 28.dp else 16.dp)
            .padding(bottom = if (focus?.expanded == true) 300.dp else 120.dp)
    ) {
        TabHeader(tr("站点图标"), tr("内置样式可直接使用；也可以自己画。"))

        SectionTitle(tr("预览颜色"))
        ChipRow {
            // Only the first 14 palette entries are offered. Each entry's second component is
            // turned into a Long, and it counts as selected when it equals sample.
            Palette.rail.take(14).forEach { (_, l) ->
                val hex = l.toLong()
                Swatch(hex.toColor(), hex == sample, 30.dp) { sample = hex }
            }
        }

        SectionTitle(tr("内置样式"))
        // Every built-in style is shown except the one keyed "b:none".
        AutoGrid(StationIcons.builtins.filter { it.key != "b:none" }) { d ->
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(c.raised)
                .border(1.dp, c.line, RoundedCornerShape(18.dp)).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                IconPreview(d.key, null, sample, Modifier.size(64.dp))
                // The translated label has its " · " separators turned into line breaks. Setting
                // minLines and maxLines to 2 keeps all tiles the same height, so a one-part label
                // still takes two lines.
                Text(tr(d.label).replace(" · ", "\n"), color = c.inkMuted,
                    textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 2, minLines = 2,
                    style = T.caption.copy(fontSize = 11.sp, lineHeight = 14.sp))
            }
        }

        SectionTitle(tr("我的图标"), trailing = {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                SmallBtn(tr("导入")) { open(arrayOf("application/json", "application/octet-stream", "*/*")) }
                // Disabled when there are no custom icons. The lambda supplies the export content
                // only at save time.
                SmallBtn(tr("导出全部"), enabled = icons.isNotEmpty()) {
                    saver.save(tr("LK图标库.lkicon"), "application/json") { Library.exportIcons() }
                }
            }
        })
        // The leading null entry renders the "new icon" tile.
        AutoGrid(listOf<CustomIcon?>(null) + icons) { ic ->
            if (ic == null) {
                // Fixed at 116 dp, matching the icon tiles. Pressing it pushes IconEdit(null),
                // which opens the editor with no existing id.
                Column(
                    Modifier.fillMaxWidth().height(116.dp)
                        .castPress(RoundedCornerShape(18.dp), c.cast, 4.dp) { app.push(Route.IconEdit(null)) }
                        .clip(RoundedCornerShape(18.dp)).background(c.action),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("＋", color = c.onAction, style = T.h1)
                    Text(tr("新建图标"), color = c.onAction, maxLines = 1, style = T.label)
                }
            } else {
                // The dock focus marks a custom icon as "i:" plus its id. A matching tile gets a 3
                // dp ink border instead of the 1 dp line border.
                val focused = focus?.key == "i:${ic.id}"
                Column(
                    Modifier.fillMaxWidth().height(116.dp).clip(RoundedCornerShape(18.dp)).background(c.raised)
                        .border(if (focused) 3.dp else 1.dp, if (focused) c.ink else c.line, RoundedCornerShape(18.dp))
                        .castPress(
                            RoundedCornerShape(18.dp), c.cast, 0.dp, haptic = false,
                            onLongClick = { showIcon(focus, app, c, sampleState, ctx, saver, ic) }
                        ) {
                            // The dock focus is closed before the editor route for this icon's id
                            // is pushed.
                            focus?.close()
                            app.push(Route.IconEdit(ic.id))
                        }
                        .padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Custom icons are previewed under a "c:" key, unlike the built-in keys, and
                    // drawn in the current sample color.
                    IconPreview("c:${ic.id}", null, sample, Modifier.size(64.dp))
                    // The weighted spacer pushes the name row to the bottom of the fixed-height
                    // tile.
                    Spacer(Modifier.weight(1f))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A blank name falls back to a translated placeholder.
                        Text(ic.name.ifBlank { tr("未命名") }, Modifier.weight(1f), color = c.inkMuted,
                            overflow = TextOverflow.Ellipsis, maxLines = 1, style = T.caption.copy(fontSize = 11.sp))
                        // Tapping this button calls the same showIcon as the tile's long-press.
                        Box(
                            Modifier.size(28.dp).clip(CircleShape)
                                .press { showIcon(focus, app, c, sampleState, ctx, saver, ic) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text("⋯", color = c.inkMuted, style = T.label)
                        }
                    }
                }
            }
        }
        Gap(12.dp)
        Text(tr("在线路图里选中站点，就能把这些图标用在站上。"), color = c.inkMuted, style = T.caption)
    }
}
