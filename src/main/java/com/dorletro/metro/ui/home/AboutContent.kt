/*
 * Draws the home screen's About section into a caller's column: a brand row with an outlined "JP"
 * tag, the app name and version, a one-line feature caption, and two tappable rows that push the
 * website and licenses routes onto AppState. All colors come from the B3Colors passed in, and most
 * strings pass through tr.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Route
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.LkMark
import com.dorletro.metro.ui.components.SettingRow
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

/**
 * Holds only the palette and app state it was built with, and keeps no state of its own.
 */
class AboutContent(private val c: B3Colors, private val app: AppState) {
    /**
     * As a ColumnScope extension, its items stack straight into the caller's column, with no
     * column of its own.
     */
    @Composable
    fun ColumnScope.Content() {
            Row(verticalAlignment = Alignment.CenterVertically) {
                LkMark(size = 26.dp, color = c.ink)
                Spacer(Modifier.width(6.dp))
                Text("Studio", style = T.h2.copy(fontSize = 24.sp), color = c.ink)
                Spacer(Modifier.width(6.dp))
                // 线框小胶囊
                Box(
                    Modifier.border(1.5.dp, c.ink, RoundedCornerShape(6.dp))
                        .padding(horizontal = 5.dp, vertical = 0.dp)
                ) { Text("JP", style = T.label.copy(fontSize = 14.sp), color = c.ink) }
            }
            Gap(8.dp)
            Text(
                "LK Metro Editor 1.4.1",
                style = T.body,
                color = c.ink
            )
            Text(tr("线路图 · 单线图 · 车内 LCD · LED 走马灯 · 站内贴纸 · 报站"),
                style = T.caption, color = c.inkMuted)
            // Keyed on app, so the same click lambda is kept across recompositions until a
            // different AppState arrives.
            val goWebsite = remember(app) { { app.push(Route.Website) } }
            SettingRow(
                tr("官网"),
                tr("功能介绍与使用教程"),
                onClick = goWebsite
            ) { Text("›", style = T.h3.copy(fontSize = 18.sp), color = c.ink) }
            // Same keying as the website row, so each row keeps its own stable handler.
            val goLicenses = remember(app) { { app.push(Route.Licenses) } }
            SettingRow(
                tr("字体与开源许可"),
                onClick = goLicenses
            ) { Text("›", style = T.h3.copy(fontSize = 18.sp), color = c.ink) }
    }
}
