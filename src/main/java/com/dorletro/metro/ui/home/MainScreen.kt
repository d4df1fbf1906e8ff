/*
 * Builds the main screen: tab pages that switch with direction-aware slide animations, plus a
 * detail bar driven by one shared DockFocus. The DockFocus is created once and handed to
 * descendants through LocalDockFocus. Its key decides whether a detail item is built and shown.
 * Wide layouts put a side navigation left of the pages and overlay the detail bar at the bottom.
 * Narrow layouts swap the bottom area between BottomDock and the detail bar. Back presses first
 * collapse an expanded bar and then close the focus.
 */
package com.dorletro.metro.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.DockDetailBar
import com.dorletro.metro.ui.components.DockFocus
import com.dorletro.metro.ui.components.DockItem
import com.dorletro.metro.ui.components.LocalDockFocus
import com.dorletro.metro.ui.components.LocalWide
import com.dorletro.metro.ui.components.SideNav
import com.dorletro.metro.ui.project.LanguageSheet
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.b3Ease
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import java.util.Calendar

@Composable
fun MainScreen() {
    val app = LocalApp.current
    val c = B3.c
    val haze = rememberHazeState()
    val focus = remember { DockFocus() }
    // build() runs on every recomposition, but only while a key is set; with a null key, item is
    // null and nothing is built.
    val item = focus.key?.let { focus.build() }
    // 记住最后一个详情项：关闭动画期间详情条仍有内容可画
    val last = remember { arrayOfNulls<DockItem>(1) }
    // A plain one-slot array is written instead of state, so storing the item never triggers
    // another recomposition.
    if (item != null) last[0] = item
    // 焦点键还在但已构建不出详情项 → 关闭焦点
    LaunchedEffect(focus.key, item == null) {
        // Because item == null is part of the effect key, the check reruns when building starts
        // failing for an unchanged key.
        if (focus.key != null && item == null) focus.close()
    }
    // BackHandler is registered only while a key is set, so with no focus the back press passes on
    // to outer handlers.
    if (focus.key != null) {
        BackHandler {
            // Back takes two steps: an expanded bar collapses first, and a second back closes the
            // focus.
            if (focus.expanded) focus.expanded = false else focus.close()
        }
    }
    val wide = LocalWide.current
    // The label order must match the tab indices handled in the when below.
    val tabs = listOf(tr("项目"), tr("图标"), tr("字体"), tr("设置"))

    // Both layouts share this lambda. The sign of dir sets the slide direction. Going from tab 1
    // to tab 3 gives dir 1, so the new page enters from a twelfth of its height below (wide) or a
    // fifth of its width to the right (narrow), and the old page leaves the opposite way.
    val pages: @Composable () -> Unit = {
        AnimatedContent(
            targetState = app.tab,
            transitionSpec = {
                val dir = if (targetState > initialState) 1 else -1
                if (wide) {
                    (slideInVertically(tween(420, easing = b3Ease)) { it / 12 * dir } + fadeIn(tween(260))) togetherWith
                        (slideOutVertically(tween(420, easing = b3Ease)) { -it / 12 * dir } + fadeOut(tween(180)))
                } else {
                    (slideInHorizontally(tween(460, easing = b3Ease)) { it / 5 * dir } + fadeIn(tween(300))) togetherWith
                        (slideOutHorizontally(tween(460, easing = b3Ease)) { -it / 5 * dir } + fadeOut(tween(200)))
                }
            },
            label = "tab",
        ) { tab ->
            when (tab) {
                0 -> ProjectsPage()
                1 -> IconsPage()
                2 -> FontsPage()
                else -> SettingsPage()
            }
        }
    }

    val detailBar: @Composable () -> Unit = {
        val shown = item ?: last[0]
        if (shown != null) {
            // The trailing lambda toggles between expanded and collapsed.
            DockDetailBar(
                shown, focus.expanded, haze,
                onClose = { focus.close() },
            ) { focus.expanded = !focus.expanded }
        }
    }

    CompositionLocalProvider(LocalDockFocus provides focus) {
        if (wide) {
            // This flag is remembered only inside the wide branch, so switching to the narrow
            // layout drops it.
            var showLang by remember { mutableStateOf(false) }
            Row(Modifier.fillMaxSize()) {
                SideNav(
                    tabs, app.tab,
                    { focus.close(); app.tab = it },
                    header = { BasicText(greeting(), style = TextStyle(color = c.line)) },
                ) {
                    Box(Modifier.size(32.dp).clickable { showLang = true })
                }
                // A one-dp divider in the line colour separates the navigation from the pages.
                Box(Modifier.width(1.dp).fillMaxHeight().background(c.line))
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    // The pages are the haze source, so the detail bar drawn over them can blur
                    // what lies beneath.
                    Box(Modifier.fillMaxSize().hazeSource(haze)) { pages() }
                    AnimatedVisibility(
                        visible = item != null,
                        modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding()
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        enter = slideInVertically(spring(0.8f, 420f)) { it } + fadeIn(tween(160)),
                        exit = slideOutVertically(tween(220, easing = b3Ease)) { it } + fadeOut(tween(160)),
                    ) { detailBar() }
                }
            }
            LanguageSheet(showLang) { showLang = false }
        } else {
            Box(Modifier.fillMaxSize()) {
                Box(Modifier.fillMaxSize().hazeSource(haze)) { pages() }
                // A Boolean target makes the content cross-fade between dock and bar.
                // SizeTransform without clipping lets the scale-in spring overshoot without being
                // cut off.
                AnimatedContent(
                    targetState = item != null,
                    modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    transitionSpec = {
                        (fadeIn(tween(220, 40)) + scaleIn(spring(0.8f, 520f), initialScale = 0.94f)) togetherWith
                            fadeOut(tween(110)) using SizeTransform(clip = false)
                    },
                    contentAlignment = Alignment.BottomCenter,
                    label = "dock",
                ) { open ->
                    if (open) detailBar() else BottomDock(tabs, app.tab, haze) { app.tab = it }
                }
            }
        }
    }
}

fun greeting(): String {
    // The hour comes from the device's local time, from 0 to 23. For example, 13 shows the noon
    // line, while 23 and 4 both fall to the late-night line.
    val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    return when (h) {
        in 5..10 -> tr("早上好。今天画哪条线？")
        in 11..13 -> tr("中午好。站台人不多。")
        in 14..17 -> tr("下午好。光正斜着照进来。")
        in 18..22 -> tr("晚上好。末班车之前画完它。")
        else -> tr("夜深了。轨道很安静。")
    }
}
