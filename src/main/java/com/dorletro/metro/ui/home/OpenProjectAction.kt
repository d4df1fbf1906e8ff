/*
 * Click handler for a project: when invoked, it closes the dock focus if one is set, then pushes
 * that project's route.
 */
package com.dorletro.metro.ui.home

import com.dorletro.metro.data.ProjectMeta
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Route
import com.dorletro.metro.ui.components.DockFocus

data class OpenProjectAction(
        private val focus: DockFocus?,
        private val app: AppState,
        private val m: ProjectMeta,
    ) : () -> Unit {
        override operator fun invoke() {
            focus?.close()
            app.push(Route.Proj(m.id))
        }
    }
