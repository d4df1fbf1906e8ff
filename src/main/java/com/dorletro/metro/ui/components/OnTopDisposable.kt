/*
 * Effect result whose dispose removes its entry from the host's entries when the effect leaves
 * composition.
 */
package com.dorletro.metro.ui.components

import androidx.compose.runtime.DisposableEffectResult

internal class OnTopDisposable(
    private val host: OverlayHost,
    private val entry: OverlayEntry,
) : DisposableEffectResult {
    override fun dispose() {
        host.entries.remove(entry)
    }
}
