/*
 * Renders the body of the video export dialog, switching on the VState passed in for each call.
 * Running shows an animated progress bar with stage text and a cancel button, Done shows the
 * file's size and length with save, share and close buttons, Failed shows the message with a back
 * button, and Idle shows only a 1 dp spacer. The state to draw is passed in, while the held
 * MutableState is only written to, when Close or Back reset it to Idle. Only Close also calls
 * dismiss.
 */
package com.dorletro.metro.ui.project

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.togetherWith
import androidx.compose.animation.fadeOut
import androidx.compose.animation.fadeIn
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import com.dorletro.metro.export.VideoExport
import com.dorletro.metro.ui.components.castShadow
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.theme.B3Ease

/** Content of the video-export modal for each export state (running, done, failed, idle). */
internal class VideoExportContent(private val kind: Int, private val c: B3Colors, private val dismiss: () -> Unit, private val jobState: MutableState<Job?>, private val saver: Saver, private val app: AppState, private val state: MutableState<VState>) {
    // kind: 0 = LCD, otherwise marquee
    @Composable operator fun invoke(scope: AnimatedContentScope, st: VState) {
        Column {
            when (st) {
                is VState.Running -> {
                    Text(if (kind == VideoExport.LCD) tr("正在导出 LCD 视频") else tr("正在导出走马灯视频"), color = c.ink, style = T.h2)
                    Gap(14.dp)
                    // The bar eases toward each new fraction over 260 ms, while the percentage
                    // text reads st.frac directly, so the number can lead the bar during a jump.
                    val frac by animateFloatAsState(st.frac, tween(260, easing = B3Ease), label = "vp")
                    Box(Modifier.fillMaxWidth().height(12.dp).clip(CircleShape).background(c.line)) {
                        // The lower bound of 0.02 keeps a short filled sliver visible at zero
                        // progress, so a fraction of 0 still fills 2% of the track width.
                        Box(Modifier.fillMaxWidth(frac.coerceIn(0.02f, 1f)).height(12.dp).clip(CircleShape).background(c.action))
                    }
                    Gap(10.dp)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(st.stage, Modifier.weight(1f), color = c.inkMuted, style = T.body)
                        // Scales the raw fraction and rounds to a whole percent, so 0.456 becomes
                        // 45.6 and then shows as 46%.
                        Text("${(st.frac * 100).roundToInt()}%", color = c.ink, style = T.label)
                    }
                    Gap(16.dp)
                    // Cancelling does nothing when jobState holds null, and it never changes the
                    // state here, so the view stays on Running until something else replaces it.
                    B3Button(tr("取消"), Modifier.fillMaxWidth(), kind = BtnKind.Secondary) { jobState.value?.cancel() }
                }
                is VState.Done -> {
                    Text(tr("导出完成"), color = c.ink, style = T.h2)
                    Gap(6.dp)
                    // Dividing the byte length by 1,048,576 gives mebibytes to one decimal, so
                    // 5,242,880 bytes shows as 5.0. The duration is rounded to whole seconds.
                    Text(tr("{0} × {1} · {2} 秒 · {3} MB", st.w, st.h, st.secs.roundToInt(), "%.1f".format(st.file.length() / 1_048_576f)), color = c.inkMuted, style = T.body)
                    Gap(16.dp)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        B3Button(tr("保存到文件"), Modifier.weight(1f)) { saver.saveFile(st.file.name, "video/mp4", st.file) }
                        B3Button(tr("分享"), Modifier.weight(1f), kind = BtnKind.Secondary) { app.shareFile(st.file, "video/mp4") }
                    }
                    Gap(8.dp)
                    // Resets the state to Idle before dismissing, so the next opening of the
                    // dialog does not show this result again.
                    B3Button(tr("关闭"), Modifier.fillMaxWidth(), kind = BtnKind.Ghost) { state.value = VState.Idle; dismiss() }
                }
                is VState.Failed -> {
                    Text(tr("导出失败"), color = c.ink, style = T.h2)
                    Gap(6.dp)
                    Text(st.msg, color = c.inkMuted, style = T.body)
                    Gap(16.dp)
                    // Returns to Idle without calling dismiss, so the dialog stays open.
                    B3Button(tr("返回"), Modifier.fillMaxWidth(), kind = BtnKind.Secondary) { state.value = VState.Idle }
                }
                VState.Idle -> Gap(1.dp)
            }
        }
    }
}

// ---- card wrapper ----
/*
 * Renders the export dialog as a rounded, shadowed card whose body cross-fades when the export
 * state changes kind, and hands the state, job, saver and app on to the VideoExportContent body.
 */
/**
 * Apart from c and state, every parameter is only forwarded to the VideoExportContent body.
 */
@Composable
internal fun VideoExportSheetProgress(
    c: B3Colors,
    state: MutableState<VState>,
    kind: Int,
    dismiss: () -> Unit,
    job: MutableState<Job?>,
    saver: Saver,
    app: AppState,
) {
    val shape = RoundedCornerShape(28.dp)
    // The order matters: the first padding acts as an outer margin, the shadow is drawn before the
    // clip so it is not cut off, the background follows the clip so its corners are rounded, and
    // the last padding insets the content by 24dp.
    val modifier = Modifier
        .padding(28.dp)
        .widthIn(max = 420.dp)
        .fillMaxWidth()
        .castShadow(shape, c.cast, 7.dp)
        .clip(shape)
        .background(c.surface)
        .padding(24.dp)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val vState = state.value
        // The fade-in runs for 220ms and the fade-out for 120ms, so the old body is gone before
        // the new one is fully shown.
        AnimatedContent(
            targetState = vState,
            transitionSpec = { fadeIn(tween(220)) togetherWith fadeOut(tween(120)) },
            label = "vstate",
            // Only a change of the state's class triggers a transition
            contentKey = { it::class },
        ) { s ->
            VideoExportContent(kind, c, dismiss, job, saver, app, state)(this, s)
        }
    }
}
