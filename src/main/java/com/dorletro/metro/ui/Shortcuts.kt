/*
 * Undo and redo actions of the open project, published by ProjectScreen and run by the window's
 * key handler (Ctrl+Z / Ctrl+Shift+Z); null while no project is open.
 */
package com.dorletro.metro.ui

/** 全局快捷键的目标：当前工程的撤销 / 重做。 */
object Shortcuts {
    var undo: (() -> Unit)? = null
    var redo: (() -> Unit)? = null
}
