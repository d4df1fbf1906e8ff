/*
 * Holds the app's observable UI state: a route stack, the theme and motion settings, the selected
 * tab, the project list and a short-lived toast. Pushing and popping change the stack and record
 * the direction. Popping also reloads projects through the scope passed in. Sharing writes or
 * copies files into a "share" folder under the cache directory and then reveals them. Each new
 * instance stores itself in the companion's current field.
 */
package com.dorletro.metro.ui

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.dorletro.metro.audio.Announcer
import com.dorletro.metro.data.ConfigIO
import com.dorletro.metro.data.ProjectMeta
import com.dorletro.metro.data.Repo
import com.dorletro.metro.desktop.DesktopFiles

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 全局 UI 状态：自定义返回栈、主题、Tab、刷新。 */
class AppState(val ctx: Context, val scope: CoroutineScope) {
    /**
     * Starts with Route.Main, and pop never removes that bottom entry, so the stack is never
     * empty.
     */
    var stack by mutableStateOf<List<Route>>(listOf(Route.Main))
    /** 最近一次导航方向：true=前进 / false=后退 */
    var forward by mutableStateOf(true)

    fun push(r: Route) { forward = true; stack = stack + r }
    fun pop() {
        // Example: [Main, A] becomes [Main] and triggers a refresh, while at [Main] nothing
        // changes.
        if (stack.size > 1) { forward = false; stack = stack.dropLast(1); refresh() }
    }

    var tab by mutableIntStateOf(0)

    var theme by mutableIntStateOf(Repo.theme)
    var reduceMotion by mutableStateOf(Repo.reduceMotion)

    var projects by mutableStateOf<List<ProjectMeta>>(emptyList())
    var toast by mutableStateOf<String?>(null)
    /** 图标集合版本号 */
    var iconsVersion by mutableIntStateOf(0)

    /** 提示音（懒加载）。 */
    val announcer by lazy { Announcer(ctx) }

    /**
     * Repo.list runs on Dispatchers.IO and its result is assigned back in the scope's context, so
     * overlapping refreshes may finish in any order.
     */
    fun refresh() { scope.launch { projects = withContext(Dispatchers.IO) { Repo.list() } } }

    private var toastJob: Job? = null
    fun toast(msg: String) {
        // Cancelling the pending timer stops an earlier 2200 ms delay from clearing a newer
        // message.
        toastJob?.cancel()
        toast = msg
        toastJob = scope.launch { delay(2200); toast = null }
    }

    /** 打开外链，打不开则提示。 */
    fun openUrl(url: String) {
        if (!DesktopFiles.browse(url)) toast(tr("没有可以打开网页的应用"))
    }

    /** 把文件放进分享目录（不在其中则复制进去），并在文件管理器中露出。 */
    fun shareFile(f: File, mime: String) {
        val shareDir = File(ctx.cacheDir, "share").apply { mkdirs() }
        // 已经落在分享目录里就直接用；否则复制进去
        val shown = if (f.parentFile == shareDir) f else File(shareDir, f.name).also { f.copyTo(it, overwrite = true) }
        DesktopFiles.reveal(shown)
    }
    /** 把字节落地到分享目录并立即露出。 */
    fun share(name: String, mime: String, bytes: ByteArray) {
        val dir = File(ctx.cacheDir, "share").apply { mkdirs() }
        val f = File(dir, DesktopFiles.safeName(name)).apply { writeBytes(bytes) }
        DesktopFiles.reveal(f)
    }

    /** 离开组合时释放提示音。 */
    fun release() {
        announcer.release()
    }

    /** 打开官网页。 */
    fun openSite() = push(Route.Website)

    /** 从备份恢复，再重读主题与动效设置、刷新图标与工程列表。 */
    suspend fun restore(ctx: Context, bytes: ByteArray) {
        try {
            val r = withContext(Dispatchers.IO) { ConfigIO.restore(ctx, bytes) }
            theme = Repo.theme
            reduceMotion = Repo.reduceMotion
            iconsVersion++
            refresh()
            toast(tr("已恢复 {0} 个项目、{1} 个图标、{2} 个字体", r.projects, r.icons, r.fonts))
        } catch (e: Exception) {
            toast(e.message ?: tr("恢复失败"))
        }
    }

    init {
        current = this
    }

    companion object {
        /** 最近创建的实例，构造时写入 */
        @Volatile var current: AppState? = null
    }
}
