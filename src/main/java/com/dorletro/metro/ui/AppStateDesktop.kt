/*
 * Turns desktop file dialogs into save and open actions tied to the composition. The dialog runs
 * on the calling thread, and only the file I/O moves to Dispatchers.IO inside a coroutine from the
 * composition's scope. Any exception during that I/O becomes a failure result instead of
 * propagating.
 */
package com.dorletro.metro.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.dorletro.metro.desktop.DesktopFiles

import java.io.File

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

// 桌面端基于 DesktopFiles 的系统对话框提供 Saver/Opener

val LocalApp: ProvidableCompositionLocal<AppState> = compositionLocalOf { error("no app") }

/** 保存入口：save 由 gen 在后台生成字节，saveFile 复制已有文件；都先弹系统对话框取目标。 */
class Saver(
    val save: (name: String, mime: String, gen: suspend () -> ByteArray?) -> Unit,
    val saveFile: (name: String, mime: String, src: File) -> Unit,
)

@Composable
fun rememberSaver(): Saver {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    // Without keys, remember keeps this Saver across recompositions, so app and scope stay as
    // captured on first composition.
    return remember {
        /** 系统对话框取目标文件 用户取消则不做任何事 否则在后台线程写出 成功提示已保存 写失败提示保存失败 */
        fun doSave(name: String, mime: String, write: suspend (File) -> Boolean) {
            val dst = DesktopFiles.saveDialog(name, mime) ?: return
            scope.launch {
                val ok = withContext(Dispatchers.IO) {
                    try {
                        write(dst)
                    } catch (e: Exception) {
                        // An exception is treated as false, so the failure toast shows and the
                        // scope is not cancelled.
                        false
                    }
                }
                app.toast(if (ok) tr("已保存") else tr("保存失败"))
            }
        }
        Saver(
            { name, mime, gen ->
                doSave(name, mime) { f ->
                    val b =
                        gen() ?: return@doSave false
                    f.writeBytes(b)
                    true
                }
            },
            { name, mime, src ->
                doSave(name, mime) { f ->
                    src.copyTo(f, overwrite = true)
                    // overwrite = true lets copyTo replace a file the user chose to overwrite, and
                    // its exceptions are caught in doSave.
                    true
                }
            },
        )
    }
}

/** 由 DesktopFiles 弹对话框挑文件 后台读出 bytes 再连同文件名交给 onOpen */
@Composable
fun rememberOpener(onOpen: (ByteArray, String) -> Unit): (Array<String>) -> Unit {
    val scope = rememberCoroutineScope()
    // Without keys, remember keeps the onOpen from the first composition, even if a later one
    // passes a different callback.
    return remember {
        { mimes: Array<String> ->
            val file = DesktopFiles.openDialog(mimes)
            if (file != null) {
                scope.launch {
                    val bytes = withContext(Dispatchers.IO) {
                        try {
                            file.readBytes()
                        } catch (e: Exception) {
                            // When the read fails, bytes is null and onOpen is skipped, with no
                            // message to the user.
                            null
                        }
                    }
                    if (bytes != null) onOpen(bytes, file.name)
                }
            }
            Unit
        }
    }
}
