/*
 * Wraps AWT file dialogs, URL opening and file-manager reveal for the desktop build. The open and
 * save dialogs share lastDir, so the folder confirmed in one becomes the start folder of the next.
 * Before any pick, they start in the home Documents folder. Every entry point returns null, false
 * or nothing when headless. The dialogs use frame as their parent, so it must be set before they
 * are shown.
 */
package com.dorletro.metro.desktop

import com.dorletro.metro.ui.tr
import java.awt.Frame
import java.awt.GraphicsEnvironment

/** 跨平台文件对话框（基于 AWT FileDialog）。 */
object DesktopFiles {
    /** 对话框的父窗体，可为空。 */
    @Volatile var frame: Frame? = null

    /**
     * A case-insensitive match on "win" in os.name selects the Windows-only branches below.
     */
    val isWindows: Boolean = System.getProperty("os.name").lowercase().contains("win")
    private var lastDir: String? = null // 记住上次目录：导入/导出共用

    /** MIME 到扩展名的映射（用于打开对话框的过滤器） */
    private val extsByMime = mapOf(
        "application/json" to listOf("lkmetro", "lkcfg", "json", "lkicon"),
        "text/csv" to listOf("csv", "txt"),
        "text/comma-separated-values" to listOf("csv"),
        "text/plain" to listOf("txt", "csv", "json", "lkcfg"),
        "font/ttf" to listOf("ttf", "otf"),
        "font/otf" to listOf("otf", "ttf"),
        "application/x-font-ttf" to listOf("ttf", "otf"),
        "application/zip" to listOf("lkbackup", "zip"),
    )

    /**
     * Falls back to the home folder itself when Documents is not a directory.
     */
    private fun defaultDir(): String = java.io.File(System.getProperty("user.home"), "Documents")
        .let { if (it.isDirectory) it else java.io.File(System.getProperty("user.home")) }.path

    /** 把项目名清理成可做文件名的安全片段（去非法字符，空白时用 "LK Metro"）。 */
    fun safeName(n: String): String = n.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim().ifBlank { "LK Metro" }

    /**
     * 弹出打开对话框，按 [mimes] 过滤选一个文件；取消或所选不是文件时返回 null。
     * Windows 上用 setFile("*.ext;...") 作过滤，其他平台用 FilenameFilter。
     */
    fun openDialog(mimes: Array<String>): java.io.File? {
        if (GraphicsEnvironment.isHeadless()) return null
        // Unknown MIME types add nothing and duplicates collapse; for example, application/json
        // plus text/plain gives lkmetro, lkcfg, json, txt, csv, and no known type means no filter.
        val exts = mimes.flatMap { extsByMime[it] ?: emptyList() }.distinct()
        val d = java.awt.FileDialog(frame, tr("导入"), java.awt.FileDialog.LOAD)
        d.directory = lastDir ?: defaultDir()
        if (exts.isNotEmpty()) {
            // On Windows the filter is a name pattern such as *.csv;*.txt placed in the file-name
            // box.
            if (isWindows) d.setFile(exts.joinToString(";") { "*.$it" })
            else d.setFilenameFilter { _, name -> exts.any { name.lowercase().endsWith(".$it") } }
        }
        // The FileDialog is modal, so this blocks until the user closes it.
        d.isVisible = true
        val name = d.file ?: return null
        lastDir = d.directory
        val f = java.io.File(d.directory, name)
        // A typed name that is not an existing file yields null.
        return f.takeIf { it.isFile }
    }

    /** 弹出保存对话框，默认文件名为清理后的 [name]；所选名缺少原后缀时补上。返回目标文件，取消为 null */
    fun saveDialog(name: String, mime: String): java.io.File? {
        if (GraphicsEnvironment.isHeadless()) return null
        val clean = safeName(name)
        // The extension comes from the cleaned default name, e.g. Map.lkmetro gives lkmetro, and
        // is empty without a dot.
        val ext = clean.substringAfterLast('.', "")
        val d = java.awt.FileDialog(frame, tr("导出"), java.awt.FileDialog.SAVE)
        d.directory = lastDir ?: defaultDir()
        d.setFile(clean)
        d.isVisible = true
        val n = d.file ?: return null
        lastDir = d.directory
        // With default Map.lkmetro, typing plan gives plan.lkmetro, while PLAN.LKMETRO is kept
        // because the comparison ignores case.
        val out = if (ext.isNotEmpty() && !n.lowercase().endsWith(".${ext.lowercase()}")) "$n.$ext" else n
        return java.io.File(d.directory, out)
    }

    /**
     * 用系统浏览器打开 URL。失败或不支持时返回 false。
     */
    fun browse(url: String): Boolean {
        if (GraphicsEnvironment.isHeadless()) return false
        return try {
            if (java.awt.Desktop.isDesktopSupported() &&
                java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)
            ) {
                java.awt.Desktop.getDesktop().browse(java.net.URI(url))
            } else if (isWindows) {
                // 不支持 Desktop 浏览时交给 Windows 默认 URL 处理程序。
                ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start()
            } else {
                ProcessBuilder("xdg-open", url).start()
            }
            // True only means no exception was thrown while starting the browser or command; a
            // command's exit status is never checked.
            true
        } catch (_: Exception) {
            false
        }
    }

    /** 在文件管理器中定位目标（Windows 上选中，其他平台打开所在目录）。失败时忽略。 */
    fun reveal(f: java.io.File) {
        if (GraphicsEnvironment.isHeadless()) return
        try {
            // The "/select," argument makes Explorer highlight the file; on other platforms
            // without Desktop support nothing happens.
            if (isWindows) ProcessBuilder("explorer.exe", "/select,", f.absolutePath).start()
            else if (java.awt.Desktop.isDesktopSupported()) java.awt.Desktop.getDesktop().open(f.parentFile)
        } catch (_: Exception) {
        }
    }
}
