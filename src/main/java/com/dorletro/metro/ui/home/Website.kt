/*
 * Shows the website screen: a header panel, a three-way language picker and a list of link cards,
 * each opening a site page in the browser through the app's openUrl. The chosen language index is
 * kept in saveable state, so it survives recreation. Every recomposition rebuilds the path list
 * from that index, so the header button and the cards always point at the selected language. Paths
 * are relative and are joined to SITE only when clicked, while each card shows the host text
 * followed by the same path.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorletro.metro.ui.I18n
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.LkMark
import com.dorletro.metro.ui.components.LongShadowText
import com.dorletro.metro.ui.components.SectionTitle
import com.dorletro.metro.ui.components.B3Segmented
import com.dorletro.metro.ui.components.StickerCard
import com.dorletro.metro.ui.components.TopBar
import com.dorletro.metro.ui.components.pageWidth
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.B3Palette
import com.dorletro.metro.ui.theme.T

// 官网页面：选择网页语言后，点击卡片在浏览器中打开对应语言的页面。
private const val SITE = "https://metro-home.example"
/**
 * The order here must match the picker labels passed to B3Segmented, because the picker returns a
 * position and that position indexes this list.
 */
private val SITE_LANGS = listOf("zh", "ja", "en")

@Composable
fun WebsiteScreen() {
    val app = LocalApp.current
    val c = B3.c

    // 网页语言：默认取 I18n.siteLang，不在列表中时用第一项。
    val langIdx = rememberSaveable { mutableIntStateOf(SITE_LANGS.indexOf(I18n.siteLang).coerceAtLeast(0)) }
    // The code that picks the start index maps a siteLang of "ja" to 1, so l becomes "ja"; a value
    // missing from the list gives indexOf -1, which is raised to 0, so l becomes "zh".
    val l = SITE_LANGS[langIdx.intValue]

    // Rebuilt on every recomposition so the paths follow l; with l = "en" the first path is
    // "/en/metro-editor/". The header button reads links[0], so the feature page must stay first.
    val links = listOf(
        SiteLink(
            tr("功能介绍"),
            tr("线路图、单线图、车内 LCD、走马灯、贴纸和报站，每项功能配有动画演示。"),
            "/$l/metro-editor/",
        ),
        SiteLink(
            tr("使用教程"),
            tr("从新建项目到导出视频，每一步都有截图。"),
            "/$l/metro-editor/#guide",
        ),
        SiteLink(
            tr("变量教程"),
            tr("走马灯和报站里 {next} 这类写法"),
            "/$l/metro-editor/#gd-vars",
        ),
        SiteLink(
            "Metro Plus",
            tr("LK Games 的地铁经营游戏。"),
            "/$l/metro-plus/",
        ),
        SiteLink("Harbor Works", tr("工作室首页和其他作品。"), "/$l/"),
    )

    Column(Modifier.fillMaxSize()) {
        TopBar(title = tr("官网"), onBack = { app.pop() }, sub = "metro-home.example")
        // Scrolling is applied before the width limit and padding, so the whole padded column
        // scrolls and the bottom inset sits inside the scrolled content.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).pageWidth(860.dp).padding(horizontal = 16.dp).padding(bottom = 40.dp).navigationBarsPadding(),
        ) {
            // 顶部牌：标题、说明和打开第一个页面的按钮。
            Column(
                Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(28.dp))
                    .background(B3Palette.night).padding(24.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    LkMark(18.dp, B3Palette.cream)
                    Spacer(Modifier.width(6.dp))
                    Text("Metro Editor", color = B3Palette.cream, style = T.label.copy(fontSize = 14.sp))
                }
                Gap(16.dp)
                LongShadowText(
                    tr("官网"),
                    style = T.displayXl.copy(fontSize = 56.sp, lineHeight = 62.sp),
                    color = B3Palette.cream, shadow = B3Palette.nightCast,
                    dense = 0.5f,
                )
                Gap(12.dp)
                Text(
                    tr("功能介绍、使用教程和更新说明都在官网上。"),
                    color = B3Palette.cream, style = T.body,
                )
                Gap(18.dp)
                // Builds the full address from SITE and the first entry's path, so it opens the
                // same page as the first card.
                B3Button(tr("打开 Metro Editor 页面"), kind = BtnKind.Light, onClick = { app.openUrl("$SITE${links[0].path}") })
            }

            // 语言：三个标签。
            SectionTitle(tr("网页语言"))
            // Writing the picked position back into langIdx triggers recomposition, which rebuilds
            // links with the new language.
            B3Segmented(listOf(tr("中文"), tr("日本語"), "English"), langIdx.intValue, { langIdx.intValue = it })

            // 页面列表。
            SectionTitle(tr("页面"))
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // Each card gets its own click lambda that captures its entry, so a click opens
                // only that entry's path.
                links.forEach { s -> LinkCard(s) { app.openUrl("$SITE${s.path}") } }
            }
        }
    }
}

@Composable
private fun LinkCard(s: SiteLink, onClick: () -> Unit) {
    val c = B3.c
    StickerCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Row(Modifier.padding(start = 18.dp, top = 16.dp, end = 14.dp, bottom = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the text column take all width left after the 10dp spacer and the
            // 40dp arrow, so long text never pushes the arrow off the card.
            Column(Modifier.weight(1f)) {
                Text(s.title, color = c.ink, style = T.h3)
                Text(s.sub, color = c.inkMuted, style = T.body.copy(fontSize = 14.sp, lineHeight = 20.sp))
                Gap(6.dp)
                // The host text has no scheme. It is kept to one line with an ellipsis, so a long
                // path cannot change the card height.
                Text(
                    "metro-home.example${s.path}",
                    color = c.inkMuted,
                    style = T.caption.copy(fontSize = 12.sp),
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(10.dp))
            Box(
                Modifier.size(40.dp).clip(CircleShape).background(c.action),
                contentAlignment = Alignment.Center,
            ) { Text("↗", color = c.onAction, style = T.label.copy(fontSize = 16.sp)) }
        }
    }
}
