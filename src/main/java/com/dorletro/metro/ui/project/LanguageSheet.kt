/*
 * Shows a bottom sheet with two separate language choices. The first sets the interface language:
 * it writes I18n.lang and stores the same code in Repo.uiLang. The second sets the language of the
 * LCD and marquee: it writes Display.lang and stores that enum's key in Repo.displayLang. A button
 * at the end closes the sheet and opens the variable guide.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.Display
import com.dorletro.metro.model.DisplayLang
import com.dorletro.metro.ui.I18n
import com.dorletro.metro.ui.Route
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Sheet
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

/** Sheet for choosing the UI language and the display language of the LCD and marquee. */
@Composable
fun LanguageSheet(visible: Boolean, onDismiss: () -> Unit) {
    val app = LocalApp.current
    val c = B3.c
    B3Sheet(visible, onDismiss, title = tr("语言")) {
        Text(tr("界面语言"), color = c.inkMuted, style = T.label)
        Gap(6.dp)
        val langs = I18n.LANGS
        // indexOfFirst returns -1 when I18n.lang matches no entry in LANGS, and coerceAtLeast(0)
        // then highlights the first entry instead.
        LangChoice(langs.map { it.second }, langs.indexOfFirst { it.first == I18n.lang }.coerceAtLeast(0),
            translate = false,
            onSelect = { i -> val l = langs[i].first; I18n.lang = l; Repo.uiLang = l })
        Text(tr("按钮、说明和提示用这种语言。"), color = c.inkMuted, style = T.caption, modifier = Modifier.padding(top = 6.dp))
        Gap(18.dp)
        Text(tr("LCD 和走马灯的显示语言"), color = c.inkMuted, style = T.label)
        Gap(6.dp)
        // This state is seeded once from Display.lang and then remembered, so it reflects taps
        // made here but not changes made to Display.lang elsewhere.
        var disp by remember { mutableIntStateOf(Display.lang.ordinal) }
        // The index i maps back through DisplayLang.entries, the same list that builds the labels,
        // so each label position always matches its enum ordinal.
        LangChoice(DisplayLang.entries.map { displayLangName(it) }, disp, onSelect = { i ->
            disp = i; Display.lang = DisplayLang.entries[i]; Repo.displayLang = Display.lang.key
        })
        Text(tr("车内 LCD 的固定文字（次は / 下一站）、排在第一个的站名，以及走马灯里不带后缀的变量（例如 {next}），都用这里选的语言。报站按每一段自己的语言。"),
            color = c.inkMuted, style = T.caption, modifier = Modifier.padding(top = 6.dp))
        Gap(16.dp)
        // onDismiss runs before push, so the sheet is already closed when the guide route opens.
        SmallBtn(tr("变量教程"), onClick = { onDismiss(); app.push(Route.VarGuide) })
        Gap(16.dp)
    }
}
