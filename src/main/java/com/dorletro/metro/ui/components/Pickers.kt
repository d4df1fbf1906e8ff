/*
 * Controls that pick colours, fonts, weights, icons and names, plus the two picker sheets that
 * serve PickerCtl. ColorGrid, FontGrid and RefColorField only post a request through LocalPicker;
 * PickerSheets (placed over the pages by AppRoot) shows the pending request and hands the choice
 * to the request's own callback, then clears it. It is drawn after OverlayLayer, above every sheet.
 */
package com.dorletro.metro.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.font.Fonts
import com.dorletro.metro.model.ColorRef
import com.dorletro.metro.model.Lang
import com.dorletro.metro.model.Names
import com.dorletro.metro.model.Palette
import com.dorletro.metro.model.Project
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.Library
import com.dorletro.metro.render.StationIcons
import com.dorletro.metro.render.androidCanvas
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

/** 颜色格：每格色点 + 名称 + 色值，点按发起选色。 */
@Composable
fun ColorGrid(items: List<ColorItem>, cols: Int = 2) {
    val c = B3.c
    // LocalPicker has no usable default (it throws "no picker"), so this grid must be composed
    // under the provider.
    val picker = LocalPicker.current
    GridRows(items, cols) {
        val shape = RoundedCornerShape(16.dp)
        // press comes after clip, background and border and before padding, so the whole tile
        // shrinks and the padding is touchable; the tap only posts the item's label, value, extra
        // and onChange, and the value changes only through that callback.
        Row(
            Modifier.weight(1f).heightIn(min = 52.dp).clip(shape).background(c.raised).border(1.dp, c.line, shape)
                .press(0.97f) { picker.pickColor(it.label, it.value, it.extra, it.onChange) }
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The item's value is an ARGB Long, turned into a Compose colour by toColor.
            Box(Modifier.size(28.dp).clip(CircleShape).background(it.value.toColor()).border(1.dp, c.line, CircleShape))
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(it.label, color = c.ink, style = T.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(ColorRef.rgbHex(it.value), color = c.inkMuted, style = T.caption.copy(fontSize = 11.sp), maxLines = 1)
            }
        }
    }
}

/** 字体格：每格名称 + 当前字体名，点按发起选字体。 */
@Composable
fun FontGrid(items: List<FontItem>, cols: Int = 2) {
    val c = B3.c
    val picker = LocalPicker.current
    GridRows(items, cols) {
        val shape = RoundedCornerShape(16.dp)
        // Works like ColorGrid but posts a font request; prefer is what later orders the list in
        // FontPickerBody.
        Column(
            Modifier.weight(1f).heightIn(min = 52.dp).clip(shape).background(c.raised).border(1.dp, c.line, shape)
                .press(0.97f) { picker.pickFont(it.label, it.key, it.prefer, it.onChange) }
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text(it.label, color = c.inkMuted, style = T.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(Fonts.label(it.key), color = c.ink, style = T.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** 字重选择：列出该字体带的字重（只有一种时给常规 / 粗两档）。 */
@Composable
fun WeightRow(font: String, weight: Int, onChange: (Int) -> Unit) {
    // Weights are deduplicated and sorted, and fewer than two distinct ones fall back to 400 and
    // 700: [700, 400, 400] becomes [400, 700], and [400] becomes [400, 700].
    val ws = Fonts.def(font).weights.distinct().sorted().let { if (it.size < 2) listOf(400, 700) else it }
    // The third argument is min(ws.size, 5): 2 for two weights, 5 for nine.
    OptionGrid(ws.map { it to weightLabel(it) }, weight, minOf(ws.size, 5), onChange)
}

/**
 * The hundreds from 100 to 900 get translated names; any other weight, e.g. 350, is shown as its
 * number.
 */
private fun weightLabel(w: Int): String = when (w) {
    100 -> tr("极细"); 200 -> tr("特细"); 300 -> tr("细"); 400 -> tr("常规"); 500 -> tr("中等")
    600 -> tr("半粗"); 700 -> tr("粗"); 800 -> tr("特粗"); 900 -> tr("黑")
    else -> w.toString()
}

/** 颜色引用字段：跟随线路 / 无 / 自定义色（"#AARRGGBB"）。 */
@Composable
fun RefColorField(label: String, value: String, onChange: (String) -> Unit) {
    val c = B3.c
    val picker = LocalPicker.current
    // hex is non-null only when value parses as a colour; the third chip then counts as selected
    // and shows that colour.
    val hex = ColorRef.hex(value)
    Column(Modifier.fillMaxWidth()) {
        Text(label, Modifier.padding(start = 4.dp, bottom = 6.dp), color = c.inkMuted, style = T.label)
        ChipRow {
            B3Chip(tr("跟随线路"), value == "@line") { onChange("@line") }
            // A blank value also selects the "none" chip, though only a tap writes "@none".
            B3Chip(tr("无"), value == "@none" || value.isBlank()) { onChange("@none") }
            // With no custom colour the chip shows an opaque black swatch, and the picker also
            // starts from 0xFF000000; the chosen Long is written back as a hex string.
            B3Chip(if (hex != null) ColorRef.toHex(hex) else tr("自定义"), hex != null, (hex ?: 0xFF000000L).toColor()) {
                picker.pickColor(label, hex ?: 0xFF000000L) { onChange(ColorRef.toHex(it)) }
            }
        }
    }
}

/** 多语言名称：按 Lang 顺序（主名、注音、英、简中、韩、繁中）每种一个文本框，labels 给标题。 */
@Composable
fun NamesField(names: Names, labels: List<String>, onChange: (Names) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The label count caps how many languages appear: three labels give the first three Lang
        // entries, and index i pairs each entry with labels[i].
        Lang.entries.take(labels.size).forEachIndexed { i, l ->
            B3Field(names.typed(l), { onChange(names.with(l, it)) }, Modifier.fillMaxWidth(), labels[i])
        }
    }
}

/** 站点图标预览：按线路色画出 key 对应的图标。 */
@Composable
fun IconPreview(key: String, project: Project?, lineColor: Long, modifier: Modifier) {
    Canvas(modifier) {
        // StationIcons draws through AndroidGfx, which wraps the native canvas behind this Compose
        // canvas.
        val g = AndroidGfx(drawContext.canvas.androidCanvas)
        // The radius is half the smaller side divided by 1.3, leaving a margin; a 44dp box gives
        // about 16.9dp.
        val r = minOf(size.width, size.height) / 2f / 1.3f
        // The fixed strings "M" and "01" are passed for every key, so all previews draw the same
        // text.
        StationIcons.draw(g, key, size.width / 2f, size.height / 2f, r, lineColor.toInt(), StationIcons.WHITE, "M", "01", project)
    }
}

/** 站点图标选择：内置样式 + 工程与图标库里的自绘图标，横向一排。 */
@Composable
fun IconPicker(selected: String, project: Project?, lineColor: Long, enabled: Boolean = true, onPick: (String) -> Unit) {
    val c = B3.c
    val own = project?.icons.orEmpty()
    // Order is built-ins, then the project's icons, then library icons whose id the project lacks,
    // so an id in both appears once, as the project's copy.
    val keys = StationIcons.builtins.map { it.key } + own.map { "c:" + it.id } +
        Library.icons.filter { l -> own.none { it.id == l.id } }.map { "c:" + it.id }
    // When disabled, the row fades to 40% and press is left off below, so taps do nothing.
    ChipRow(Modifier.alpha(if (enabled) 1f else 0.4f)) {
        keys.forEach { k ->
            val on = k == selected
            val shape = RoundedCornerShape(16.dp)
            Column(
                Modifier.width(76.dp).clip(shape).background(c.raised)
                    .border(if (on) 2.dp else 1.dp, if (on) c.action else c.line, shape)
                    .then(if (enabled) Modifier.press(0.95f) { onPick(k) } else Modifier)
                    .padding(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                IconPreview(k, project, lineColor, Modifier.size(44.dp))
                Text(tr(StationIcons.label(k, project)), color = if (on) c.ink else c.inkMuted,
                    style = T.caption.copy(fontSize = 11.sp), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** 选色 / 选字体面板：显示 PickerCtl 当前的请求，选中后交给请求的回调并关闭。放在 OverlayLayer 之后。 */
@Composable
fun PickerSheets() {
    val picker = LocalPicker.current
    // 关闭动画期间仍显示上一个请求的内容
    val lastColor = remember { mutableStateOf<ColorReq?>(null) }
    val lastFont = remember { mutableStateOf<FontReq?>(null) }
    val cr = picker.color
    val fr = picker.font
    // SideEffect runs only after a composition is applied, so the last values hold only committed
    // requests; they are never cleared, and the next request replaces them.
    SideEffect { if (cr != null) lastColor.value = cr; if (fr != null) lastFont.value = fr }
    // Trace: request A opens, cShown = A; after the sheet clears it, cr is null but cShown stays A
    // while the sheet closes.
    val cShown = cr ?: lastColor.value
    val fShown = fr ?: lastFont.value
    val wide = LocalWide.current
    // 直接画在覆盖层之后，所以总在发起请求的面板之上
    BackHandler(cr != null) { picker.color = null }
    // Visibility follows the live request, while the title and body use the shown request so they
    // stay during closing.
    SheetLayer(cr != null, wide, { picker.color = null }, cShown?.label, 0.86f,
        { SmallBtn(tr("完成")) { picker.color = null } }) {
        // Closing only clears the request; edits already reached the caller through onChange as
        // they were made, so closing reverts nothing.
        if (cShown != null) ColorPickerBody(cShown) { picker.color = null }
    }
    BackHandler(fr != null) { picker.font = null }
    SheetLayer(fr != null, wide, { picker.font = null }, fShown?.label, 0.86f, {}) {
        if (fShown != null) FontPickerBody(fShown) { picker.font = null }
    }
}

@Composable
private fun ColorPickerBody(req: ColorReq, close: () -> Unit) {
    val c = B3.c
    // Keyed on req, so a new request resets both the swatch value and the text.
    var cur by remember(req) { mutableStateOf(req.value) }
    var txt by remember(req) { mutableStateOf(ColorRef.toHex(req.value)) }
    // One pick updates the swatch, the text field and the caller together.
    fun pick(v: Long) { cur = v; txt = ColorRef.toHex(v); req.onChange(v) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(48.dp).clip(RoundedCornerShape(14.dp)).background(cur.toColor()).border(1.dp, c.line, RoundedCornerShape(14.dp)))
        Spacer(Modifier.width(12.dp))
        // 输入合法的 #RGB / #RRGGBB / #AARRGGBB 即时生效
        B3Field(txt, { s -> txt = s; ColorRef.hex(s.trim())?.let { cur = it; req.onChange(it) } }, Modifier.weight(1f), singleLine = true)
    }
    // Extra chips show only when the request carries some; a chip counts as selected when its
    // value equals cur, so typing a matching hex highlights it.
    if (req.extra.isNotEmpty()) {
        Gap(12.dp)
        ChipRow { req.extra.forEach { (l, v) -> B3Chip(l, v == cur, v.toColor()) { pick(v); close() } } }
    }
    Gap(12.dp)
    // Each Palette.rail entry is a label and value pair; tapping a swatch picks it and closes the
    // sheet.
    AutoGrid(Palette.rail) { (l, v) ->
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Swatch(v.toColor(), v == cur, 40.dp) { pick(v); close() }
            Text(l, color = c.inkMuted, style = T.caption.copy(fontSize = 11.sp), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
private fun FontPickerBody(req: FontReq, close: () -> Unit) {
    // sortedBy is stable and ranks each font by where its category sits in prefer, with absent
    // categories ranked last; with prefer [serif, sans], serif fonts come first, then sans, then
    // the rest in Fonts.all() order.
    val c = B3.c
    // 优先类别排在前面，其余保持原顺序
    val fonts = Fonts.all().sortedBy { d -> req.prefer.indexOf(d.cat).let { if (it < 0) Int.MAX_VALUE else it } }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        fonts.forEach { d ->
            val on = d.key == req.key
            val shape = RoundedCornerShape(16.dp)
            // The current font's row uses the selected colours; a tap sends the key to the caller
            // and closes the sheet.
            Row(
                Modifier.fillMaxWidth().heightIn(min = 56.dp).clip(shape).background(if (on) c.dockSelected else c.raised)
                    .border(1.dp, if (on) c.dockSelected else c.line, shape)
                    .press(0.98f) { req.onChange(d.key); close() }.padding(horizontal = 14.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    // Each name is drawn in its own typeface at weight 400, so the list previews
                    // every font.
                    Text(d.label, color = if (on) c.onDockSelected else c.ink,
                        style = T.h3.copy(fontFamily = FontFamily(androidx.compose.ui.text.platform.Typeface(Fonts.typeface(d.key, 400).sk))),
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(tr(Fonts.catLabel(d.cat)), color = if (on) c.onDockSelected else c.inkMuted, style = T.caption)
                }
            }
        }
    }
}
