/*
 * Supplies a reusable tab page header whose spacing keeps its text clear of the system status bar.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.model.ElKind
import com.dorletro.metro.model.Element
import com.dorletro.metro.render.Library
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.components.EditorSplit
import com.dorletro.metro.ui.tr
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.produceState
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.dorletro.metro.font.FontCat
import com.dorletro.metro.font.FontDef
import com.dorletro.metro.font.Fonts
import com.dorletro.metro.ui.rememberOpener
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.foundation.layout.navigationBarsPadding
import com.dorletro.metro.ui.components.TopBar

// Draws a title and a muted subtitle under the status bar.
@Composable
fun TabHeader(title: String, sub: String) {
    val c = B3.c
    // The status bar inset is applied before the 18dp top padding, so the gap is added below the
    // inset rather than overlapping it.
    Column(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(top = 18.dp, bottom = 8.dp),
    ) {
        Text(title, color = c.ink, style = T.h1)
        // Column stacks children in call order, so this line sits below the title.
        Text(sub, color = c.inkMuted, style = T.caption)
    }
}

/*
 * Compose screen that holds the editing state for one custom icon: the icon itself, a selected
 * element, a sample colour, an undo list and a grid toggle. Each value lives in remembered state,
 * so it survives recomposition, and the layout is handed to EditorSplit.
 */
@Composable
fun IconEditScreen(iconId: String?) {
    val app = LocalApp.current
    val c = B3.c
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Existing icon from the library, or a default template for a new one.
    val iconS = remember {
        // An iconId with no match in Library.icons falls through to the template below.
        val found = Library.icons.firstOrNull { it.id == iconId }
        val initial = found ?: run {
            val s = tr("我的站点图标")
            // The template uses the 48x48 canvas: the ellipse is inset 4 on each side (4 + 40 + 4
            // = 48), and two text rows carry the {code} and {num} placeholders.
            val elements = arrayOf(
                Element(kind = ElKind.ELLIPSE, x = 4.0f, y = 4.0f, w = 40.0f, h = 40.0f, fill = "#FFFFFFFF", stroke = "@line", strokeWidth = 7.0f),
                Element(kind = ElKind.TEXT, x = 10.0f, y = 9.0f, w = 28.0f, h = 14.0f, fill = "#FF1A1A1A", text = "{code}", font = "barlow_cond", size = 12.0f),
                Element(kind = ElKind.TEXT, x = 10.0f, y = 22.0f, w = 28.0f, h = 16.0f, fill = "#FF1A1A1A", text = "{num}", font = "barlow_cond", size = 15.0f)
            )
            CustomIcon(name = s, w = 48.0f, h = 48.0f, elements = listOf(*elements))
        }
        // remember has no keys, so a later change to iconId does not reload the icon.
        mutableStateOf(initial)
    }
    var icon by iconS
    val selS = remember { mutableStateOf<String?>(null) }
    var sel by selS
    // The sample colour is an ARGB Long in 0xAARRGGBB form, fully opaque here.
    val sampleS = remember { mutableStateOf(0xFFE85298L) }
    val sample by sampleS
    // Undo holds earlier CustomIcon values and starts empty.
    val undoS = remember { mutableStateOf(emptyList<CustomIcon>()) }
    var undo by undoS
    var showGrid by remember { mutableStateOf(true) }
    // 拖动开始前的图标：拖完 commit 时记入撤销的是它，而不是拖动中的最后一帧
    val before = remember { arrayOfNulls<CustomIcon>(1) }

    LaunchedEffect(icon) {
        saveIconEdit(ctx, app, iconS)
    }

    EditorSplit(
        {
            IconEditTopBar(app, icon, { icon = it }, undo, { undo = it }, showGrid, { showGrid = it })
        },
        { m ->
            IconEditScreenCanvas(m, icon, { if (before[0] == null) before[0] = icon; icon = it },
                { before[0]?.let { b -> icon = b }; before[0] = null; commitIconEdit(undoS, iconS, it) },
                sel, { sel = it }, showGrid, sample)
        },
        {
            IconEditTools(c, iconS, sampleS, undoS, selS)
        }
    ) {
        IconEditProps(c, iconS, selS, undoS)(this)
    }
}

/** 记一步可撤销的修改：当前图标进撤销栈，再换成 next。 */
internal fun commitIconEdit(undo: MutableState<List<CustomIcon>>, icon: MutableState<CustomIcon>, next: CustomIcon) {
    undo.value = undo.value + icon.value
    icon.value = next
}

internal fun iconEditScreenIcon(s: MutableState<CustomIcon>): CustomIcon = s.value
internal fun setIconEditScreenIcon(s: MutableState<CustomIcon>, v: CustomIcon) { s.value = v }
internal fun setIconEditScreenSelection(s: MutableState<String?>, id: String?) { s.value = id }

/*
 * Renders a font browser tab in which every registered font draws the user-editable sample line,
 * filtered by category chips. Tapping a card sets detail, which opens a sheet listing each weight,
 * the author, the license and, when the font names a license asset, its full text. Importing a TTF
 * or OTF through the opener or deleting a user font increments ver, which makes the remembered
 * list re-read Fonts.all(). TabHeader supplies the shared title block.
 */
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
        val key = runCatching { Fonts.importFont(name.substringBeforeLast('.'), bytes, name.substringAfterLast('.', "ttf").lowercase()) }.getOrNull()
        // A null key (not a readable font) leaves the list unchanged.
        if (key != null) { ver++ }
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
        else withContext(Dispatchers.IO) { runCatching { readLicense(ctx, lf) }.getOrNull() } ?: ""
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

/*
 * Builds a scrollable credits page that lists the built-in fonts, a fixed set of software
 * libraries and the bundled Open Font License text read from the app's assets. The top bar's back
 * action pops the current screen through LocalApp, and all content sits in one centred column
 * capped at 860 dp.
 */
@Composable
fun LicensesScreen() {
    val app = LocalApp.current
    val c = B3.c
    val ctx = LocalContext.current
    Column(modifier = Modifier.fillMaxSize()) {
        TopBar(tr("字体与开源许可"), { app.pop() })
        // The scroll modifier comes before pageWidth and padding, so the whole full-height area
        // scrolls. The navigation-bar inset is added after the 40 dp bottom padding, so the last
        // lines clear the system bar.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).pageWidth(860.dp).padding(horizontal = 16.dp).padding(bottom = 40.dp).navigationBarsPadding()) {
            // One card per entry, in the order Fonts.builtIn holds them; an empty list just shows
            // no cards.
            Fonts.builtIn.forEach { f ->
                FlatCard(Modifier.padding(vertical = 6.dp), 16.dp) {
                    Text(f.label, color = c.ink, style = T.h3)
                    Text(f.author, color = c.inkMuted, style = T.caption)
                    Text(f.license, color = c.inkMuted, style = T.caption)
                }
            }
            SectionTitle(tr("软件库"))
            // These entries are fixed strings rather than read from build data, so they must be
            // edited by hand when dependencies change.
            listOf(
                "Jetpack Compose · AndroidX — Apache 2.0",
                "Kotlin · kotlinx.serialization · coroutines — Apache 2.0",
                "Haze (Chris Banes) — Apache 2.0",
            ).forEach { Text(it, color = c.ink, style = T.body, modifier = Modifier.padding(vertical = 4.dp)) }
            SectionTitle("SIL Open Font License 1.1")
            // Bundled font licence text; empty when the asset cannot be read
            val text = remember {
                try { ctx.assets.open("licenses/lksans-OFL.txt").bufferedReader().readText() } catch (e: Exception) { "" }
            }
            // The caption style is shrunk to 11 sp with a 15 sp line height so the long licence
            // text stays compact.
            Text(text, color = c.inkMuted, style = T.caption.copy(fontSize = 11.sp, lineHeight = 15.sp))
        }
    }
}
