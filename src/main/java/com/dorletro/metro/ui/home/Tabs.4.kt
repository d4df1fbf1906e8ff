/*
 * Builds a scrollable credits page that lists the built-in fonts, a fixed set of software
 * libraries and the bundled Open Font License text read from the app's assets. The top bar's back
 * action pops the current screen through LocalApp, and all content sits in one centred column
 * capped at 860 dp.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.font.Fonts
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.FlatCard
import com.dorletro.metro.ui.components.SectionTitle
import com.dorletro.metro.ui.components.TopBar
import com.dorletro.metro.ui.components.pageWidth
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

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
