/*
 * Lays out one font card in a column: a header with label and category, a preview in the font
 * itself, then a license caption. All cards share the user's sample text, but segment fonts always
 * preview a fixed digit string.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.font.FontCat
import com.dorletro.metro.font.FontDef
import com.dorletro.metro.font.Fonts
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T

@Composable
fun ColumnScope.FontCardContent(font: FontDef, colors: B3Colors, sampleText: MutableState<String>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(font.label, Modifier.weight(1f), color = colors.inkMuted, style = T.label)
        Text(Fonts.catLabel(font.cat), color = colors.inkMuted, style = T.label)
    }
    Gap(4.dp)
    val sample = if (font.cat == FontCat.SEGMENT) "88:88 12:34 -8.8" else sampleText.value
    // Uses the last listed weight; last() throws on an empty weights list.
    val fontFamily = FontFamily(Fonts.typeface(font.key, font.weights.last().toInt()))
    val style = T.h2.copy(fontSize = 24.sp, fontFamily = fontFamily, lineHeight = 32.sp)
    Text(sample, color = colors.ink, maxLines = 2, style = style)
    Gap(4.dp)
    // Example: license "OFL" with note "Variable" gives "OFL · Variable" after translation; a
    // blank note leaves just the license.
    val licText = tr(font.license) + if (font.note.isNotBlank()) " · " + tr(font.note) else ""
    Text(licText, color = colors.inkMuted, style = T.caption)
}
