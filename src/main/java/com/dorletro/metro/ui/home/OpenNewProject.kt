/*
 * Creates, saves and opens a new project: building and saving run on the IO dispatcher, then the
 * app is refreshed and the new project's route is pushed.
 */
package com.dorletro.metro.ui.home

import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.Defaults
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Route

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun openNewProject(
        app: AppState,
        sample: Boolean,
        name: String,
    ) {
        val p =
            withContext(Dispatchers.IO) {
                if (sample) {
                    Defaults.sample(name)
                } else {
                    // Blank projects take Repo.defaultGrid as their grid, while samples keep their
                    // own.
                    Defaults.blank(name).let { it.copy(style = it.style.copy(grid = Repo.defaultGrid)) }
                }.also { Repo.save(it) }
            }
        app.refresh()
        app.push(Route.Proj(p.id))
    }
