/*
 * Renders the editor for the language rotation list in an LcdConfig, with one card per slot
 * showing its position badge, language name, a move-up button, an on/off switch and, for enabled
 * slots, a display-time stepper. Every edit goes through upd, which takes a key and a function
 * from the current config to a new one, and setSlot narrows that to rewriting the single slot at
 * an index. Reordering and toggling report an empty key, while duration steps report "lang" plus
 * the slot index. A caption appears above the group only when Display.lang is not JA.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.model.Display
import com.dorletro.metro.model.DisplayLang
import com.dorletro.metro.model.LangSlot
import com.dorletro.metro.model.LcdConfig
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Switch
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

@Composable
fun LcdLangTab(cfg: LcdConfig, upd: (String, (LcdConfig) -> LcdConfig) -> Unit) {
    val c = B3.c
    // Replaces the slot at index i of the language list, reporting the change under the given key
    val setSlot = { i: Int, key: String, f: (LangSlot) -> LangSlot ->
        upd(key) { cfg -> cfg.copy(langs = cfg.langs.mapIndexed { k, x -> if (k == i) f(x) else x }) }
    }
    // The caption's first part depends on whether Display.lang is ZH or the remaining non-JA
    // value, and the rest of the text is shared.
    if (Display.lang != DisplayLang.JA)
        Text(
            (if (Display.lang == DisplayLang.ZH) tr("显示语言是简体中文：") else tr("显示语言是繁体中文："))
                    + tr("它排在第一个，用主名称的时长，固定文字也跟着换；注音不显示。在主页右上角可以改。"),
            color = c.inkMuted,
            style = T.caption,
            modifier = Modifier.padding(bottom = 8.dp),
        )
    Group(tr("语言轮播（站名、顶栏同步）")) {
        // The index i is both the shown number (i + 1) and the position that the button and switch
        // callbacks capture for their edits.
        cfg.langs.forEachIndexed { i, sl ->
            Column(
                Modifier
                    .fillMaxWidth().padding(vertical = 4.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(c.surface)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The badge and the name below use the action and ink colours only while the
                    // slot is on, so disabled slots look muted.
                    Box(
                        Modifier
                            .size(26.dp)
                            .clip(CircleShape)
                            .background(if (sl.on) c.action else c.line),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            (i + 1).toString(),
                            color = if (sl.on) c.onAction else c.inkMuted,
                            style = T.label.copy(fontSize = 12.sp),
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(
                        langName(sl.lang),
                        color = if (sl.on) c.ink else c.inkMuted,
                        style = T.body,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // The first slot gets no move-up button. For i > 0, removeAt(i) followed by
                    // add(i - 1, …) swaps a slot with the one above it, e.g. [A, B, C] at i = 2
                    // becomes [A, B] and then [A, C, B].
                    if (i > 0) {
                        SmallBtn(tr("上移")) {
                            upd("") { cfg ->
                                cfg.copy(langs = cfg.langs.toMutableList().also { l -> l.add(i - 1, l.removeAt(i)) })
                            }
                        }
                        Spacer(Modifier.width(8.dp))
                    }
                    B3Switch(sl.on, { v: Boolean -> setSlot(i, "") { it.copy(on = v) } })
                }
                // The duration row is hidden for disabled slots, but their ms value is kept.
                if (sl.on) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(start = 36.dp, top = 8.dp),
                    ) {
                        Text(
                            tr("显示时长"),
                            color = c.inkMuted,
                            style = T.caption,
                            modifier = Modifier.weight(1f),
                        )
                        // Each step subtracts 400 ms with a floor of 800, so 1000 becomes 800 (600
                        // clamped) and 800 stays at 800.
                        SmallBtn("－") { setSlot(i, "lang$i") { it.copy(ms = (it.ms - 400).coerceAtLeast(800)) } }
                        // Shows ms as seconds with one decimal, e.g. 2400 becomes 2.4.
                        Text(
                            String.format(tr("%.1f 秒"), sl.ms / 1000f),
                            color = c.ink,
                            style = T.label,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.width(64.dp),
                        )
                        // Each step adds 400 ms with a ceiling of 9000, so 8800 becomes 9000 (9200
                        // clamped).
                        SmallBtn("＋") { setSlot(i, "lang$i") { it.copy(ms = (it.ms + 400).coerceAtMost(9000)) } }
                    }
                }
            }
        }
    }
}
