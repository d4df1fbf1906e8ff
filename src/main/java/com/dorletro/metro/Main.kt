/*
 * The start: roots the program's data folder (~/.lkmetro, or the lk.data property), reads the
 * preferences, fonts, UI dictionaries and the Chinese conversion table, then opens the one window.
 * A file path given as the first argument is handed on as the activity's incoming file.
 */
package com.dorletro.metro

import android.content.Context
import android.net.Uri
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.dorletro.metro.data.Repo
import com.dorletro.metro.desktop.DesktopWindow
import com.dorletro.metro.font.Fonts
import com.dorletro.metro.model.Display
import com.dorletro.metro.model.DisplayLang
import com.dorletro.metro.model.ZhConv
import com.dorletro.metro.ui.I18n
import com.dorletro.metro.ui.Shortcuts
import java.io.File

/** 启动前的准备：数据目录、偏好、字体、界面语言与繁简转换表。 */
internal fun start(dataDir: File, args: Array<String>): Pair<Context, MainActivity> {
    System.setProperty("lk.platform", "desktop")
    val ctx = Context(dataDir)
    val activity = MainActivity()
    Repo.init(ctx)
    Fonts.init(ctx)
    I18n.init(ctx, Repo.uiLang)
    ctx.assets.open("zh/s2tw.tsv.gz").use { ZhConv.load(it.readBytes()) }
    Display.lang = DisplayLang.of(Repo.displayLang)
    args.firstOrNull()?.let { activity.incoming.value = Uri.fromFile(File(it)) }
    return ctx to activity
}

fun main(args: Array<String>) {
    val (ctx, activity) = start(File(System.getProperty("lk.data") ?: File(System.getProperty("user.home"), ".lkmetro").path), args)
    application {
        val state = rememberWindowState(width = 1280.dp, height = 860.dp)
        DesktopWindow.state = state
        Window(
            onCloseRequest = ::exitApplication,
            state = state,
            title = "LK Metro Editor " + BuildConfig.VERSION_NAME,
            // Ctrl+Z 撤销，Ctrl+Shift+Z 重做（由当前页面挂上 Shortcuts）
            onKeyEvent = { e ->
                if (e.type != KeyEventType.KeyDown || !e.isCtrlPressed || e.key != Key.Z) false
                else (if (e.isShiftPressed) Shortcuts.redo else Shortcuts.undo)?.let { it(); true } ?: false
            },
        ) { MainWindowContent(ctx, activity)(this) }
    }
}
