/*
 * Renders the video export sheet and the progress overlay that replaces it once an export starts.
 * The option values live in local state and are packed into a VideoExport.Opts on every
 * recomposition. That drives the plan, total duration and output size the sheet shows. Pressing
 * start sets a Running state and launches runVideoExport, which reports progress back through the
 * state holder. A non-Idle state hides the sheet, shows the overlay and routes the back key to
 * cancel or close.
 */
package com.dorletro.metro.ui.project

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import com.dorletro.metro.export.VideoExport
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.B3Sheet
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.OnTop
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun VideoExportSheet(
    ps: ProjectState,
    kind: Int,                       // 0 = LCD，其他 = 走马灯
    visible: Boolean,
    dismiss: () -> Unit,
) {
    val app   = LocalApp.current
    val c     = B3.c
    val scope = rememberCoroutineScope()
    val saver = rememberSaver()
    val rangeS   = remember { mutableStateOf(1) };     val range by rangeS
    val secsS    = remember { mutableFloatStateOf(12f) }; val secsF by secsS
    val maxStS   = remember { mutableStateOf(3) };     val maxSt by maxStS
    val fpsS     = remember { mutableStateOf(30) };    val fps by fpsS
    val hOutS    = remember { mutableStateOf(1080) };  val hOut by hOutS
    val audioS   = remember { mutableStateOf(true) };  val withAudio by audioS
    val ledWideS = remember { mutableStateOf(false) }; val ledWide by ledWideS
    // Drives the whole screen: Idle shows the sheet, while any other value hides it and shows the
    // overlay instead.
    val stateS   = remember { mutableStateOf<VState>(VState.Idle) }
    var state    by stateS
    // Kept so the back key can cancel the running export coroutine.
    val jobS     = remember { mutableStateOf<Job?>(null) }
    var job      by jobS

    val ledTitle = if (kind == VideoExport.LCD) " LCD " else tr("走马灯")
    // Rebuilt on every recomposition, so it always reflects the latest option values.
    val opts = VideoExport.Opts(kind, range, secsF, maxSt, fps, hOut, withAudio, ledWide)
    // Recomputed only when range, maxSt, secsF or the project change, so edits to fps, height,
    // audio or ledWide reuse the cached plan.
    val plan = remember(range, maxSt, secsF, ps.p) {
        VideoExport.plan(ps.p, opts)
    }
    // Sums baseDur over every planned item, so an empty plan gives 0.
    val totalDur = plan.sumOf { VideoExport.baseDur(it, opts).toDouble() }.toFloat()
    val (ow, oh) = VideoExport.outSize(ps.p, opts)

    B3Sheet(
        visible = visible && state == VState.Idle,
        onDismiss = dismiss,
        heightFraction = 0.86f,
        title = if (kind == VideoExport.LCD) tr("导出 LCD 视频") else tr("导出走马灯视频"),
        action = { SmallBtn(tr("取消"), onClick = { dismiss() }) },
    ) {
        Group(tr("录制范围")) {
            VideoExportSheetRangeOptions(c, plan, totalDur, rangeS, secsS, maxStS, audioS)
        }
        Group(tr("画质")) {
            VideoExportSheetResolutionOptions(ow, oh, c, hOutS, fpsS)
        }
        Group(tr("声音与画面")) {
            with(VideoExportOptions(kind, c, audioS, ledWideS)) { Content() }
        }
        Gap(8.dp)
        val startLabel = tr("开始导出")
        // The button stays disabled while the plan is empty, and the caption below explains why.
        B3Button(startLabel, Modifier.fillMaxWidth(), enabled = plan.isNotEmpty(),
            onClick = {
                val p = ps.p
                state = VState.Running(tr("准备中"), 0f)
                job = scope.launch {
                    // The project and opts were captured at click time, so later edits do not
                    // affect this run. Each progress or result value from the export replaces
                    // the state.
                    runVideoExport(app, p, ledTitle, opts, stateS)
                }
            })
        if (plan.isEmpty())
            Text(tr("线路至少需要 2 个停靠站。"), modifier = Modifier.padding(top = 8.dp), color = c.alert,
                style = T.caption)
    }

    val show = state != VState.Idle
    if (show) {
        // 导出中返回键中断任务，结束后返回键关闭结果
        BackHandler {
            // Setting Idle hides the overlay, and if visible is still true the sheet reappears
            // with its previous options.
            if (state is VState.Running) job?.cancel() else state = VState.Idle
        }
    }

    // 导出进行中或结束后的蒙层与居中面板
    OnTop {
        Box(Modifier.fillMaxSize()) {
            AnimatedVisibility(
                show,
                enter = fadeIn(tween(200)),
                exit = fadeOut(tween(200)),
            ) {
                VideoExportSheetBackdrop()
            }
            // The backdrop only fades, while the centered panel also scales in with a spring and
            // shrinks slightly on exit.
            AnimatedVisibility(
                show,
                Modifier.align(Alignment.Center),
                enter = scaleIn(spring(0.72f, 480f), initialScale = 0.9f) + fadeIn(),
                exit = scaleOut(tween(160), targetScale = 0.95f) + fadeOut(tween(160)),
            ) {
                // The panel gets the job, the saver and the state holder, so it can cancel, save or
                // return to Idle by itself.
                VideoExportSheetProgress(c, stateS, kind, dismiss, jobS, saver, app)
            }
        }
    }
}

/** 导出中的全屏暗色蒙层，吞掉点按，避免操作到下面的页面。 */
@Composable
private fun VideoExportSheetBackdrop() {
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)).pointerInput(Unit) { detectTapGestures { } })
}
