/*
 * Releases the app's announcer when a Compose disposable effect leaves composition.
 */
package com.dorletro.metro.ui

import androidx.compose.runtime.DisposableEffectResult

private class ReleaseAnnouncerOnDispose(
    private val app: AppState,
) : DisposableEffectResult {
    override fun dispose() {
        app.announcer.release()
    }
}
