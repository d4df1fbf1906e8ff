/*
 * Builds the editing tab for an LCD configuration's text: a picker and editor for eight fixed
 * phrases, and a multi-line notice field. Each change goes to the caller's upd callback as a
 * string key plus a function that copies LcdConfig with one field replaced. The phrase editor
 * keeps only the selected phrase index as local state.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Lang
import com.dorletro.metro.model.LcdConfig
import com.dorletro.metro.model.Phrases
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.NamesField
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

@Composable
internal fun LcdTextTab(cfg: LcdConfig, upd: (String, (LcdConfig) -> LcdConfig) -> Unit) {
    Group(tr("文案（每种语言都可改）")) {
        // Phrase edits arrive as a whole new Phrases value, which replaces cfg.phrases under the
        // key "ph".
        PhraseEditor(cfg.phrases) { ph -> upd("ph") { it.copy(phrases = ph) } }
    }
    Group(tr("告示画面")) {
        B3Field(
            cfg.notice, { v -> upd("notice") { it.copy(notice = v) } },
            minLines = 3,
            placeholder = tr("例如：優先席付近では\n携帯電話の電源をお切りください\n{time}"),
        )
        Text(tr("在「内容」里把「告示」加入某个阶段的轮播即可显示。"),
            modifier = Modifier.padding(top = 6.dp), color = B3.c.inkMuted, style = T.caption)
    }
}
internal fun langName(l: Lang): String = when (l) {
    Lang.MAIN -> tr("主名称（日文）"); Lang.RUBY -> tr("注音（ひらがな）")
    Lang.EN -> "English"; Lang.ZH -> tr("简体中文"); Lang.KO -> "한국어"; Lang.TW -> tr("繁體中文（台湾）")
}

@Composable
private fun PhraseEditor(ph: Phrases, set: (Phrases) -> Unit) {
    // Index into items below; it survives recomposition and starts at 0, the first phrase.
    var which by remember { mutableStateOf(0) }
    val items = listOf(
        tr("次は") to ph.next, tr("まもなく") to ph.soon, tr("ただいま") to ph.now,
        tr("行") to ph.bound, tr("开门侧") to ph.door, tr("换乘") to ph.transfer, tr("终点") to ph.terminal, tr("号车") to ph.car,
    )
    // The grid has 4 columns, so the eight items fill two rows, and a tap stores the chosen index
    // in which.
    OptionGrid(items.mapIndexed { i, p -> i to p.first }, which, 4) { which = it }
    Gap(10.dp)
    NamesField(items[which].second, listOf(tr("日文"), tr("假名"), "EN", tr("简中"), "한국어", tr("繁中"))) { n ->
        // Write the edited names back into the phrase selected in the grid
        set(
            when (which) {
                0 -> ph.copy(next = n)
                1 -> ph.copy(soon = n)
                2 -> ph.copy(now = n)
                3 -> ph.copy(bound = n)
                4 -> ph.copy(door = n)
                5 -> ph.copy(transfer = n)
                6 -> ph.copy(terminal = n)
                7 -> ph.copy(car = n)
                else -> ph
            }
        )
    }
    // Index 4 is the door phrase, so this placeholder hint appears only while it is selected.
    if (which == 4) {
        Text(tr("可用 {door} {door_ruby} {door_en} {door_zh} {door_tw} {door_ko}"),
            modifier = Modifier.padding(top = 6.dp), color = B3.c.inkMuted, style = T.caption)
    }
}
