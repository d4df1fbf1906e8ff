/*
 * Runs a video export off the main thread into a cache share folder, reporting progress,
 * completion, cancellation or failure through one MutableState<VState>.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.MutableState

import com.dorletro.metro.desktop.DesktopFiles
import com.dorletro.metro.export.VideoExport
import com.dorletro.metro.model.Project
import com.dorletro.metro.ui.AppState

import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runVideoExport(app: AppState, p: Project, what: String, o: VideoExport.Opts, state: MutableState<VState>) {
    val dir = File(app.ctx.cacheDir, "share").apply { mkdirs() }
    // A blank project name falls back, e.g. name "" and what " L2 " give "LK Metro-L2.mp4"; path
    // separators in the name become "_".
    val out = File(dir, DesktopFiles.safeName("${p.name.ifBlank { "LK Metro" }}-${what.trim()}") + ".mp4")
    try {
        val r = withContext(Dispatchers.Default) {
            // The announcer is passed only when audio is requested.
            VideoExport.export(p, o, if (o.audio) app.announcer else null, out) { state.value = VState.Running(it.stage, it.frac) }
        }
        state.value = VState.Done(out, r.first, r.second, r.third)
    } catch (e: CancellationException) {
        // 取消时删掉半成品并回到空闲，再把取消继续往外抛
        out.delete(); state.value = VState.Idle; throw e
    } catch (t: Throwable) {
        // Other failures keep the message, or the exception class name when it is null.
        out.delete(); state.value = VState.Failed(t.message ?: t.javaClass.simpleName)
    }
}
