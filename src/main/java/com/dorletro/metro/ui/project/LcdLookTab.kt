/*
 * Builds the LCD look tab from a colour group and a font group. Each picker reports a new value,
 * which becomes a lambda that copies one field of an LcdConfig. That lambda is handed to upd
 * together with a short string key. The tab keeps no state of its own and reads the current values
 * from cfg.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.Composable
import com.dorletro.metro.font.FontCat
import com.dorletro.metro.model.LcdConfig
import com.dorletro.metro.ui.components.ColorGrid
import com.dorletro.metro.ui.components.ColorItem
import com.dorletro.metro.ui.components.FontGrid
import com.dorletro.metro.ui.components.FontItem
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.tr

// The LCD look tab: shows the colour and font groups and passes each edit up through upd.
@Composable
internal fun LcdLookTab(cfg: LcdConfig, upd: (String, (LcdConfig) -> LcdConfig) -> Unit) {
    // 0L 表示"跟随线路色"
    val follow = listOf(tr("跟随线路色") to 0L)
    // Only the header background and the accent offer the extra follow entry, 0L, next to the
    // chosen colours.
    Group(tr("颜色")) {
        // Each key is a distinct two-letter string, and each lambda changes only its own field of
        // the config it is given.
        ColorGrid(listOf(
            ColorItem(tr("顶栏底色"), cfg.headerBg, follow) { v -> upd("hb") { c -> c.copy(headerBg = v) } },
            ColorItem(tr("顶栏文字"), cfg.headerText) { v -> upd("ht") { c -> c.copy(headerText = v) } },
            ColorItem(tr("强调色"), cfg.accent, follow) { v -> upd("ac") { c -> c.copy(accent = v) } },
            ColorItem(tr("主体底色"), cfg.bodyBg) { v -> upd("bb") { c -> c.copy(bodyBg = v) } },
            ColorItem(tr("主体文字"), cfg.bodyText) { v -> upd("bt") { c -> c.copy(bodyText = v) } },
            ColorItem(tr("次要文字"), cfg.subText) { v -> upd("st") { c -> c.copy(subText = v) } },
            ColorItem(tr("已通过"), cfg.passed) { v -> upd("pa") { c -> c.copy(passed = v) } },
            ColorItem(tr("外框"), cfg.bezelColor) { v -> upd("bz") { c -> c.copy(bezelColor = v) } })
        )
    }
    Group(tr("字体")) {
        // All font edits pass an empty key, and the clock picker is limited to the SEGMENT and LCD
        // categories.
        FontGrid(listOf(
            FontItem(tr("站名 · 中日韩"), cfg.font) { v -> upd("") { c -> c.copy(font = v) } },
            FontItem(tr("英文"), cfg.enFont) { v -> upd("") { c -> c.copy(enFont = v) } },
            FontItem(tr("数字与站号"), cfg.numFont) { v -> upd("") { c -> c.copy(numFont = v) } },
            FontItem(tr("时钟"), cfg.clockFont, listOf(FontCat.SEGMENT, FontCat.LCD)) { v ->
                upd("") { c -> c.copy(clockFont = v) }
            })
        )
    }
}
