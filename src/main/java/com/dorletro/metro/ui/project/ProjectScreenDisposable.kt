/*
 * Disposal step for the project screen's effect.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.DisposableEffectResult
import com.dorletro.metro.ui.AppState

internal class ProjectScreenDisposable(
    private val ps: ProjectState,
    private val app: AppState,
) : DisposableEffectResult {
    override fun dispose() {
        // Saves the project first, then stops the announcer and refreshes the app.
        ps.saveNow(); app.announcer.stop(); app.refresh()
    }
}
