/*
 * Function-typed handler that forwards its stored focus, app state, dialog states, scope and
 * saver, plus the project, to showProject; as a data class, two handlers with equal fields compare
 * equal.
 */
package com.dorletro.metro.ui.home

import androidx.compose.runtime.MutableState

import com.dorletro.metro.data.ProjectMeta
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.components.DockFocus

import kotlinx.coroutines.CoroutineScope

data class ShowProjectAction(
        private val focus: DockFocus?,
        private val app: AppState,
        private val renameState: MutableState<ProjectMeta?>,
        private val scope: CoroutineScope,
        private val saver: Saver,
        private val confirmDelState: MutableState<ProjectMeta?>,
        private val m: ProjectMeta,
    ) : () -> Unit {
        override operator fun invoke() {
            showProject(focus, app, renameState, scope, saver, confirmDelState, m)
        }
    }
