/*
 * A bottom sheet that offers text to insert into an editor: variable placeholders, LED colour tag
 * pairs, or sample sentences. Two pieces of local state drive it. The suffix chip row sets which
 * language suffix is appended to variable keys, and the tab index chooses which list is shown.
 * Each row passes its text back through onInsert, along with an optional closing tag, and shows a
 * toast.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Display
import com.dorletro.metro.model.Tpl
import com.dorletro.metro.model.Vars
import com.dorletro.metro.ui.Route
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Chip
import com.dorletro.metro.ui.components.B3Sheet
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.TabStrip
import com.dorletro.metro.ui.components.hScroll
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

/**
 * Sheet for inserting variables, colour tags and sample sentences.
 * [onInsert] receives the text to insert and an optional closing tag.
 */
@Composable
fun VarPickerSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    ctx: VarCtx,
    onInsert: (String, String?) -> Unit,
) {
    val app = LocalApp.current
    val c = B3.c
    // An empty suf means no suffix is chosen, so variables are inserted bare.
    var suf by remember { mutableStateOf("") }
    var tab by remember { mutableIntStateOf(0) }

    // This order must match the index checks below. Variable groups come first, then the colour
    // tab (only when ctx.led), and samples are always last. For example, with three groups and
    // led, indices 0–2 are groups, 3 is colours and 4 is samples; without led, 3 is samples.
    val tabs = Vars.groups.map { it.title } + (if (ctx.led) listOf(tr("颜色")) else emptyList()) + listOf(tr("例句"))

    B3Sheet(
        visible = visible, onDismiss = onDismiss,
        heightFraction = 0.86f,
        title = tr("插入变量"),
        action = { SmallBtn(tr("变量教程")) { onDismiss(); app.push(Route.VarGuide) } },
    ) {
        // the language that variables without a suffix currently resolve to
        val notice = tr(
            "不带后缀的变量（例如 {next}）现在取{0}。要固定用某种语言，先在下面选好。",
            tr(if (ctx.speechLang != null) speechLangName(ctx.speechLang) else displayLangName(Display.lang)),
        )
        Text(notice, color = c.inkMuted, style = T.caption)
        Gap(8.dp)
        Row(Modifier.fillMaxWidth().hScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            for (s in listOf("", "_ja", "_ruby", "_en", "_zh", "_tw", "_ko")) {
                // A chip label falls back to the raw suffix when Vars.suffixLabel has no entry for
                // it.
                val label = Vars.suffixLabel[s] ?: s
                B3Chip(label, suf == s) { suf = s }
            }
        }

        // The index is clamped because the tab count can shrink when ctx.led turns false. The
        // range is never empty, since the samples tab always exists.
        TabStrip(tabs, tab.coerceIn(0, tabs.size - 1)) { tab = it }
        Gap(4.dp)

        val idx = tab.coerceIn(0, tabs.size - 1)
        val nGroups = Vars.groups.size
        if (idx < nGroups) {
            for (v in Vars.groups[idx].items) {
                // The suffix is appended only if this variable supports it; with suf "_en" in
                // v.suffixes, key k becomes k_en.
                val key = if (suf.isNotEmpty() && suf in v.suffixes) v.key + suf else v.key
                // A warning is shown only for variables that have some suffixes but not the chosen
                // one. Variables with no suffixes stay bare without a warning.
                val warn = if (suf.isNotEmpty() && v.suffixes.isNotEmpty() && suf !in v.suffixes)
                    tr(tr("这个变量没有「{0}」写法"), tr(Vars.suffixLabel[suf] ?: suf)) else null
                // The preview value is looked up with the possibly suffixed key.
                VarRow("{$key}", v.desc, ctx.tk[key], warn) {
                    onInsert("{$key}", null); app.toast(tr("已插入 {0}", "{$key}"))
                }
            }
        } else if (ctx.led && idx == nGroups) {
            Text(tr("选中一段文字再点颜色，就只给这一段上色；没选中时插入一对标签，在中间写字。"),
                Modifier.padding(vertical = 4.dp), color = c.inkMuted, style = T.caption)
            for ((k, col) in Vars.ledTags) {
                // The closing tag is passed separately so the caller can wrap the current
                // selection.
                TagRow(k, Color(col.toInt())) { onInsert("<$k>", "</>"); app.toast(tr("已插入 {0}", "<$k>…</>")) }
            }
            Text(tr("也可以写任意颜色，例如 <#FF66CC>…</>。"),
                Modifier.padding(top = 6.dp), color = c.inkMuted, style = T.caption)
        } else {
            // Speech samples follow the speech language (falling back to a
            // matching language prefix); otherwise LED samples follow the
            // display language.
            val samples = if (ctx.speechLang != null)
                (Vars.speechSamples[ctx.speechLang]
                    ?: Vars.speechSamples.entries.find { ctx.speechLang.startsWith(it.key.take(2)) }?.value
                    ?: emptyList())
            else Vars.ledSamples[Display.lang.key] ?: emptyList()
            Text(tr("点一句插入，再按需要改。"), Modifier.padding(vertical = 4.dp), color = c.inkMuted, style = T.caption)
            for (s in samples) {
                // The preview fills placeholders from ctx.tk, but the raw sentence with its
                // placeholders is what gets inserted.
                val filled = plainLed(Tpl.fill(s, ctx.tk))
                SampleRow(s, filled) { onInsert(s, null); app.toast(tr("已插入例句")) }
            }
        }
        Gap(16.dp)
    }
}
