/*
 * Builds the app's root UI. AppRoot creates the shared AppState, picker and overlay host, runs the
 * first-launch import and imports files handed over by the activity, then exposes all three to the
 * screens through composition locals. Nav draws the top of app.stack with a slide whose direction
 * depends on the move, and shrinks the top page while a predictive back gesture is in progress.
 * Splash is drawn over Nav in the same Box, so the screens compose underneath and show once its
 * timed animation calls done. The current toast, while set, is drawn over all of them.
 */
package com.dorletro.metro.ui

import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.MainActivity
import com.dorletro.metro.data.Repo
import com.dorletro.metro.ui.components.LkMark
import com.dorletro.metro.ui.components.LocalOverlayHost
import com.dorletro.metro.ui.components.LocalPicker
import com.dorletro.metro.ui.components.LongShadowText
import com.dorletro.metro.ui.components.OverlayHost
import com.dorletro.metro.ui.components.OverlayLayer
import com.dorletro.metro.ui.components.PickerCtl
import com.dorletro.metro.ui.components.PickerSheets
import com.dorletro.metro.ui.home.IconEditScreen
import com.dorletro.metro.ui.home.LicensesScreen
import com.dorletro.metro.ui.home.MainScreen
import com.dorletro.metro.ui.home.VarGuideScreen
import com.dorletro.metro.ui.home.WebsiteScreen
import com.dorletro.metro.ui.project.ProjectScreen
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.LkTheme
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.theme.B3Ease
import com.dorletro.metro.ui.theme.PAGE_MS
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun AppRoot(activity: MainActivity) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Built once from the application context and AppRoot's coroutine scope, and released when
    // AppRoot leaves composition through ReleaseOnDispose.
    val app = remember { AppState(ctx.applicationContext, scope) }

    LaunchedEffect(Unit) {
        // 首启导入内置工程。仅"从未启动过"且工程库为空时才跑——
        // 用户删光工程被杀进程后不会被内置件复活。
        if (Repo.firstRun && Repo.list().isEmpty()) withContext(Dispatchers.IO) { firstRunImport() }
        // The flag is cleared whether or not the import ran, so a later launch with an empty
        // library never imports again. refresh then loads whatever list exists.
        Repo.firstRun = false
        app.refresh()
    }
    // 外部"打开方式"入口
    val incoming by activity.incoming
    LaunchedEffect(incoming) {
        val u = incoming ?: return@LaunchedEffect
        val proj = withContext(Dispatchers.IO) { importProject(ctx, u) }
        // A null result means the file could not be read. On success the list is refreshed before
        // the project page is pushed, so the project is already listed when the user goes back.
        if (proj != null) {
            app.toast(tr("已导入「{0}」", proj.name)); app.refresh(); app.push(Route.Proj(proj.id))
        } else app.toast(tr("无法读取这个文件"))
        // The value is consumed only once the import has ended, so it is handled once and whole:
        // clearing it earlier would restart this effect and cancel the import. The restart on the
        // null returns at the check above.
        activity.incoming.value = null
    }

    ReleaseOnDispose(app)

    val picker = remember { PickerCtl() }
    val overlay = remember { OverlayHost() }
    CompositionLocalProvider(LocalApp provides app, LocalPicker provides picker, LocalOverlayHost provides overlay) {
        LkTheme(app.theme, app.reduceMotion) {
            var splash by remember { mutableStateOf(Repo.splash) }
            Box(Modifier.fillMaxSize()) {
                Nav(app)
                // 选色 / 选字体面板与各处的 B3Sheet 都画在页面之上的覆盖层里
                OverlayLayer()
                PickerSheets()
                // Splash is drawn after Nav so it covers it, and clearing splash removes it for
                // the rest of this composition.
                if (splash) Splash { splash = false }
                // 提示消息：浮在页面、面板与启动画面之上，AppState 在 2.2 秒后清掉
                app.toast?.let { msg ->
                    Text(
                        msg,
                        Modifier.align(Alignment.BottomCenter).padding(bottom = 96.dp).clip(RoundedCornerShape(18.dp))
                            .background(B3.c.ink).padding(horizontal = 18.dp, vertical = 10.dp),
                        color = B3.c.surface,
                        style = T.body,
                    )
                }
            }
        }
    }
}

@Composable
private fun ReleaseOnDispose(app: AppState) {
    // Keyed on Unit, so release runs once, when the caller leaves composition.
    DisposableEffect(Unit) {
        onDispose { app.release() }
    }
}

@Composable
fun Nav(app: AppState) {
    val c = B3.c
    val scope = rememberCoroutineScope()
    val back = remember { Animatable(0f) }
    val backingState = remember { mutableFloatStateOf(0f) }
    var backing by backingState

    // 预测性返回：手势进度驱动当前页缩放，完成则出栈，取消则回弹
    PredictiveBackHandler(app.stack.size > 1) { progress ->
        try {
            // The handler is enabled only while more than one route is stacked, so the root page
            // is never popped. Gesture progress runs from 0 to 1 and is stored in backing. If the
            // flow completes, the gesture was committed and the page is popped, and backing is
            // zeroed once the pop has started.
            progress.collect(NavProgressCollector(backingState))
            app.pop()
            scope.launch { resetNavProgressAfterDelay(backingState) }
        } catch (e: CancellationException) {
            // When the gesture is cancelled, the Animatable starts from the last progress and
            // backing is zeroed. max(backing, back.value) then passes from the gesture to the
            // spring-back without a jump.
            scope.launch {
                back.snapTo(backing)
                backing = 0f
                back.animateTo(0f)
            }
        }
    }

    // last() throws on an empty stack, so app.stack must always hold at least one route.
    val top = app.stack.last()
    // On a forward move the new page enters from a full width to the right while the old one
    // drifts a quarter width left; a back move reverses this. The z-index keeps the entering page
    // on top going forward and the leaving page on top going back. With reduceMotion the duration
    // is 1 ms, and the fade-in of dur / 2 becomes 0.
    AnimatedContent(
        top,
        transitionSpec = {
            val fwd = app.forward
            val dur = if (app.reduceMotion) 1 else PAGE_MS
            ContentTransform(
                slideInHorizontally(tween(dur, easing = B3Ease)) { w -> if (fwd) w else -w / 4 } + fadeIn(tween(dur / 2)),
                slideOutHorizontally(tween(dur, easing = B3Ease)) { w -> if (fwd) -w / 4 else w } + fadeOut(tween(dur)),
                if (fwd) 1f else 0f,
            )
        },
        label = "nav",
    ) { r ->
        val p = if (r == top) max(backing, back.value) else 0f
        // Only the current top route gets p, and a page animating out uses 0. For example, at p =
        // 0.5 the scale is 0.96, the shift is 16dp right and the corners are 20dp.
        Box(
            Modifier.fillMaxSize().graphicsLayer {
                val s = 1f - 0.08f * p
                scaleX = s
                scaleY = s
                translationX = p * 32.dp.toPx()
                shape = RoundedCornerShape((p * 40).dp)
                // Clipping only while p > 0 leaves the page unclipped when no gesture is active.
                clip = p > 0f
            }.background(c.surface)
        ) {
            when (r) {
                Route.Main -> MainScreen()
                is Route.Proj -> ProjectScreen(r.id)
                is Route.IconEdit -> IconEditScreen(r.iconId)
                Route.Licenses -> LicensesScreen()
                Route.Website -> WebsiteScreen()
                Route.VarGuide -> VarGuideScreen()
            }
        }
    }
}

@Composable
private fun Splash(done: () -> Unit) {
    val c = B3.c
    val grow = remember { Animatable(0f) }
    val fade = remember { Animatable(0f) }
    // fade runs alongside the rest over 260 ms. grow starts after 120 ms and takes 620 ms, then
    // the splash holds for 380 ms, so done fires about 1.12 s in.
    LaunchedEffect(Unit) {
        launch { fadeInSplash(fade) }
        delay(120)
        grow.animateTo(1f, tween(620, easing = B3Ease))
        delay(380)
        done()
    }
    Box(Modifier.fillMaxSize().background(c.brand), contentAlignment = Alignment.Center) {
        Column(
            Modifier.graphicsLayer { alpha = fade.value },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            LongShadowText(
                "\ue000",
                T.displayXl.copy(fontSize = 120.sp, lineHeight = 120.sp),
                c.lit,
                c.cast,
                1.6f,
                grow.value,
            )
            Spacer(Modifier.height(18.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Metro Editor", color = c.onBrand, style = T.h1)
            }
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                LkMark(14.dp, c.onBrand)
                Spacer(Modifier.width(4.dp))
                Text("Example Labs", color = c.onBrand, style = T.label)
            }
        }
    }
}
