/*
 * Draws the home screen's top banner, taking its colors from B3.c and its layout choice from
 * LocalWide. The caller passes four callbacks, and the composable only ties them to taps; it keeps
 * no state of its own. In narrow form it stacks a header row, then the title, greeting and
 * buttons. In wide form it drops the header row and puts the buttons beside the title block.
 */
package com.dorletro.metro.ui.home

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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text as M3Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.I18n
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.LkMark
import com.dorletro.metro.ui.components.LocalWide
import com.dorletro.metro.ui.components.LongShadowText
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

// Hero header: brand mark, language and site links, title and the new and
// import buttons, laid out in wide or narrow form.
@Composable
private fun Hero(
    onNew: () -> Unit,
    onImport: () -> Unit,
    onSite: () -> Unit,
    onLang: () -> Unit,
) {
    val c = B3.c
    // Decides which branch runs below: the narrow branch shows the mark, name and pill links, and
    // the wide branch shows none of them.
    val wide = LocalWide.current

    // Modifier order matters here. The status bar inset and the top margin sit outside the rounded
    // clip, so the brand color starts below the status bar. The final padding sits inside the
    // background, which gives 36 or 24 dp of colored inset around the content.
    Column(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(top = if (wide) 28.dp else 12.dp)
            .clip(RoundedCornerShape(28.dp))
            .background(c.brand)
            .padding(if (wide) 36.dp else 24.dp)
    ) {
        if (!wide) {
            // header（仅窄屏）
            Row(verticalAlignment = Alignment.CenterVertically) {
                LkMark(size = 18.dp, color = c.onBrand)
                Spacer(Modifier.width(6.dp))
                // weight(1f) lets the name fill the leftover width, which pushes both pills to the
                // right edge; maxLines 1 keeps it on one line when space is tight.
                Text("Metro Editor", Modifier.weight(1f), color = c.onBrand, maxLines = 1, style = T.label.copy(fontSize = 14.sp))
                // A 36 dp minimum height with an 18 dp corner radius makes the pill ends fully
                // round. The padding comes after press, so the tap area covers the padded pill.
                Box(
                    Modifier.heightIn(min = 36.dp).clip(RoundedCornerShape(18.dp)).border(1.5.dp, c.onBrand.copy(0.55f), RoundedCornerShape(18.dp))
                        .press { onLang() }
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(tr("文A"), color = c.onBrand, style = T.label.copy(fontSize = 13.sp))
                        Spacer(Modifier.width(6.dp))
                        // Only "tw" and "ja" get their own labels; any other value of I18n.lang,
                        // including an unknown one, shows the simplified-Chinese label.
                        val langLabel = when (I18n.lang) {
                            "tw" -> tr("繁中"); "ja" -> tr("日本語"); else -> tr("简中")
                        }
                        M3Text(langLabel, color = c.onBrand, style = T.label.copy(fontSize = 13.sp))
                    }
                }
                Spacer(Modifier.width(8.dp))
                // The site pill uses the language pill's shape and border but wider horizontal
                // padding; a tap calls onSite.
                Box(
                    Modifier.heightIn(min = 36.dp).clip(RoundedCornerShape(18.dp)).border(1.5.dp, c.onBrand.copy(0.55f), RoundedCornerShape(18.dp))
                        .press { onSite() }
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(tr("官网 ↗"), color = c.onBrand, style = T.label.copy(fontSize = 13.sp))
                }
            }
            Gap(18.dp)
        }

        if (wide) {
            // Bottom alignment lines the buttons up with the greeting line rather than with the
            // top of the title.
            Row(verticalAlignment = Alignment.Bottom) {
                Column(Modifier.weight(1f)) {
                    // The title is 72 sp here and 64 sp in the narrow branch; the other arguments
                    // match.
                    LongShadowText(
                        tr("线路图"),
                        T.displayXl.copy(fontSize = 72.sp, lineHeight = 78.sp),
                        c.lit, c.cast, 0.5f, steep = true
                    )
                    Gap(14.dp)
                    Text(greeting(), color = c.onBrand, style = T.body)
                }
                // The title column takes the remaining width by weight, so this fixed 24 dp is the
                // least space kept before the buttons.
                Spacer(Modifier.width(24.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    B3Button(tr("新建项目"), kind = BtnKind.Light, onClick = { onNew() })
                    B3Button(tr("导入"), kind = BtnKind.Outline, onClick = { onImport() })
                }
            }
        } else {
            LongShadowText(
                tr("线路图"),
                T.displayXl.copy(fontSize = 64.sp, lineHeight = 70.sp),
                c.lit, c.cast, 0.5f, steep = true
            )
            Gap(14.dp)
            Text(greeting(), color = c.onBrand, style = T.body)
            Gap(18.dp)
            // Same buttons as the wide branch, so any change to their labels, kinds or callbacks
            // must be made in both places.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                B3Button(tr("新建项目"), kind = BtnKind.Light, onClick = { onNew() })
                B3Button(tr("导入"), kind = BtnKind.Outline, onClick = { onImport() })
            }
        }
    }
}
