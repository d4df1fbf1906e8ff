/*
 * Overlays drawn above the page: OnTop registers content with the OverlayHost for as long as the
 * caller stays composed, and OverlayLayer (placed over Nav by AppRoot) draws every registered
 * entry. B3Sheet is a bottom sheet on narrow windows and a centred card on wide ones, over a scrim
 * that dismisses it, with the back action closing it too. B3Dialog is a small confirm card.
 */
package com.dorletro.metro.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

/** 把内容放到页面之上的覆盖层；调用方离开组合时移除。 */
@Composable
fun OnTop(content: @Composable () -> Unit) {
    // The host comes from a composition local, so the entry lands in whichever OverlayHost
    // encloses this call; OverlayLayer reads that same host's entries.
    val host = LocalOverlayHost.current
    val latest = rememberUpdatedState(content)
    // The entry is remembered once per call site, so its identity stays fixed across
    // recompositions, and its content goes through the updated-state holder rather than capturing
    // the first content lambda.
    val entry = remember { OverlayEntry().also { val c = OnTopLatestContent(latest); it.content = { c() } } }
    // Keyed on host and the stable entry, the effect adds the entry when the caller enters
    // composition and runs again only if the host changes.
    DisposableEffect(host, entry) {
        host.entries.add(entry)
        OnTopDisposable(host, entry)
    }
}

/** 画出所有覆盖层条目（后加的在上）。 */
@Composable
fun OverlayLayer() {
    val host = LocalOverlayHost.current
    // key(e) ties each entry's composition to its entry object, so removing or reordering entries
    // does not move remembered state between them; list order decides drawing order.
    host.entries.forEach { e -> key(e) { e.content() } }
}

/**
 * 底部面板（宽屏为居中卡片）。heightFraction 是相对窗口高度的上限；action 放在标题右侧。
 */
@Composable
fun B3Sheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    title: String? = null,
    heightFraction: Float = 0.86f,
    action: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    val wide = LocalWide.current
    // The back handler is enabled only while visible, so a hidden sheet never intercepts back.
    BackHandler(visible) { onDismiss() }
    // The layer stays registered even while visible is false, which lets the exit animations below
    // play before the card disappears.
    OnTop { SheetLayer(visible, wide, onDismiss, title, heightFraction, action, content) }
}

/** 面板本体：全屏层里的遮罩与（窄屏底部 / 宽屏居中的）卡片，随 visible 动画进出。 */
@Composable
internal fun SheetLayer(
    visible: Boolean,
    wide: Boolean,
    onDismiss: () -> Unit,
    title: String?,
    heightFraction: Float,
    action: @Composable RowScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = B3.c
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // For example, an 800 dp window with the default 0.86 gives a 688 dp cap.
        val maxH = maxHeight * heightFraction
        // The scrim has its own AnimatedVisibility, so it fades independently while the card
        // slides or scales.
        AnimatedVisibility(visible, enter = fadeIn(tween(200)), exit = fadeOut(tween(200))) {
            SheetScrim(wide, onDismiss)
        }
        AnimatedVisibility(
            visible,
            Modifier.align(if (wide) Alignment.Center else Alignment.BottomCenter),
            enter = if (wide) fadeIn(tween(180)) + scaleIn(spring(dampingRatio = 0.8f, stiffness = 500f), 0.94f)
            else slideInVertically(spring(dampingRatio = 0.86f, stiffness = 420f)) { it },
            exit = if (wide) fadeOut(tween(140)) + scaleOut(tween(140), 0.96f)
            else slideOutVertically(tween(220)) { it },
        ) {
            SheetCard(wide, Modifier, c, maxH, onDismiss, title, content, action)
        }
    }
}

/**
 * 确认对话框：标题、可选正文与自定义内容，取消 + 确认两个按钮；destructive 时确认按钮为危险色。
 */
@Composable
fun B3Dialog(
    open: Boolean,
    title: String,
    onDismiss: () -> Unit,
    body: String? = null,
    confirm: String = tr("确定"),
    destructive: Boolean = false,
    onConfirm: () -> Unit,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Built on B3Sheet, so the dialog is a bottom sheet on narrow windows, capped at 0.7 of the
    // window height.
    B3Sheet(open, onDismiss, title, 0.7f) {
        val c = B3.c
        if (body != null) Text(body, color = c.inkMuted, style = T.body)
        // Custom content goes after the body text and above the buttons.
        content?.invoke(this)
        Gap(16.dp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Cancel calls the same onDismiss as back and the scrim.
            B3Button(tr("取消"), Modifier.weight(1f), BtnKind.Secondary, onClick = onDismiss)
            // Confirm only calls onConfirm and does not close the dialog, so the caller must set
            // open to false.
            B3Button(confirm, Modifier.weight(1f), if (destructive) BtnKind.Danger else BtnKind.Primary, onClick = onConfirm)
        }
    }
}
