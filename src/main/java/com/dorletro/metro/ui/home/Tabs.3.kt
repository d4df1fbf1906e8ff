/*
 * Renders a font browser tab in which every registered font draws the user-editable sample line,
 * filtered by category chips. Tapping a card sets detail, which opens a sheet listing each weight,
 * the author, the license and, when the font names a license asset, its full text. Importing a TTF
 * or OTF through the opener or deleting a user font increments ver, which makes the remembered
 * list re-read Fonts.all(). TabHeader supplies the shared title block.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.font.FontCat
import com.dorletro.metro.font.FontDef
import com.dorletro.metro.font.Fonts
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.rememberOpener
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.B3Chip
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.components.B3Sheet
import com.dorletro.metro.ui.components.ChipRow
import com.dorletro.metro.ui.components.FlatCard
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.LocalWide
import com.dorletro.metro.ui.components.SectionTitle
import com.dorletro.metro.ui.components.SettingRow
import com.dorletro.metro.ui.components.pageWidth
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun FontsTab() {
    val app = LocalApp.current
    val c = B3.c
    var cat by remember { mutableStateOf<FontCat?>(null) }
    var sampleText by remember { mutableStateOf(tr("次は 中央 Next Chuo 下一站 12:34")) }
    var detail by remember { mutableStateOf<FontDef?>(null) }
    // ver is only read as a remember key, so incrementing it after an import or delete is what
    // refreshes the list.
    var ver by remember { mutableStateOf(0) }
    val open = rememberOpener { bytes, name ->
        val key = Fonts.importTtf(app.activeRegistry.value, bytes, name)
        // A null key from importTtf leaves the active registry and the list unchanged.
        if (key != null) { app.activeRegistry.value = key; ver++ }
    }
    val wide = LocalWide.current
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).pageWidth(1120.dp).padding(horizontal = if (wide) 28.dp else 16.dp).padding(bottom = 120.dp)) {
        TabHeader(tr("字体"), tr("内置字体都可以商用（SIL OFL 1.1 等开源许可）。"))
        Gap(8.dp)
        B3Field(sampleText, { sampleText = it }, placeholder = tr("预览文字"))
        Gap(10.dp)
        ChipRow {
            B3Chip(tr("全部"), cat == null, onClick = { cat = null })
            FontCat.entries.forEach { fc ->
                if (Fonts.all().any { it.cat == fc })
                    B3Chip(Fonts.catLabel(fc), cat == fc, onClick = { cat = fc })
            }
        }
        Gap(12.dp)
        B3Button(tr("导入 TTF / OTF"), Modifier.fillMaxWidth(), BtnKind.Secondary,
            onClick = { open(arrayOf("font/ttf", "font/otf", "application/x-font-ttf", "application/octet-stream", "*/*")) })
        Gap(12.dp)
        // sampleText is not a key here because the cards read it directly when they recompose.
        val list = remember(ver, cat) { Fonts.all().filter { cat == null || it.cat == cat } }
        val card = @Composable { d: FontDef, m: Modifier ->
            FlatCard(m.padding(vertical = 6.dp).press(scale = 0.98f) { detail = d }, padding = 16.dp) {
                Text(d.label, style = T.caption, color = c.inkMuted)
                Text(sampleText, style = T.h2.copy(fontSize = 26.sp, fontFamily = FontFamily(Fonts.typeface(d.key, 400)), lineHeight = 34.sp), color = c.ink)
                Text(d.license, style = T.caption, color = c.inkMuted)
            }
        }
        // On wide screens fonts are paired, so 5 fonts give rows of 2, 2 and 1. The lone last card
        // shares its row with a weighted Spacer, which keeps it at half width instead of
        // stretching.
        if (wide) list.chunked(2).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                row.forEach { d -> card(d, Modifier.weight(1f)) }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        } else list.forEach { d -> card(d, Modifier) }
    }

    // license drill-in — read off the main thread
    val ctx = LocalContext.current
    // produceState restarts whenever detail changes. A blank licenseFile, or any failure opening
    // or reading the asset, yields an empty string, which hides the license section.
    val lic by produceState("", detail) {
        val lf = detail?.licenseFile
        value = if (lf.isNullOrBlank()) ""
        else withContext(Dispatchers.IO) { runCatching { ctx.assets.open(lf).bufferedReader().use { it.readText() } }.getOrNull() } ?: ""
    }
    // Sheet visibility follows detail, and dismissing the sheet clears detail.
    B3Sheet(detail != null, { detail = null }, title = detail?.label) {
        detail?.let { d ->
            d.weights.forEach { w ->
                Text("$w", style = T.label, color = c.inkMuted)
                // Each declared weight is previewed here, whereas the list cards always use weight
                // 400.
                Text(sampleText, style = T.h2.copy(fontSize = 26.sp, fontFamily = FontFamily(Fonts.typeface(d.key, w)), lineHeight = 34.sp), color = c.ink)
                Gap(8.dp)
            }
            SettingRow(tr("作者"), d.author.ifBlank { "—" })
            SettingRow(tr("许可证"), d.license)
            if (d.cat == FontCat.USER)
                // Deletion is offered only for USER fonts. It closes the sheet and bumps ver so
                // the removed font leaves the list.
                B3Button(tr("删除这个字体"), Modifier.fillMaxWidth(), BtnKind.Danger, onClick = { Fonts.removeUser(d.key); detail = null; ver++ })
            if (lic.isNotBlank()) {
                SectionTitle(tr("许可证全文"))
                Text(lic, style = T.caption.copy(fontSize = 11.sp, lineHeight = 15.sp), color = c.inkMuted)
            }
        }
    }
}

@Composable
fun TabHeader(title: String, subtitle: String) {
    // Stacks the title over a muted caption, with 16dp of top padding separating it from the
    // content above.
    Column(Modifier.padding(top = 16.dp)) { Text(title, style = T.h1); Text(subtitle, style = T.caption, color = B3.c.inkMuted, modifier = Modifier.padding(top = 4.dp)) }
}
