/*
 * On disposal, clears the global undo and redo shortcut handlers.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.DisposableEffectResult
import com.dorletro.metro.ui.Shortcuts

internal class ShortcutsDisposable : DisposableEffectResult {
    override fun dispose() {
        Shortcuts.undo = null; Shortcuts.redo = null
    }
}
