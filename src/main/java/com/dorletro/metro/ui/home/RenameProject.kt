/*
 * Loads the project by id, stops if nothing is found, and saves a copy with the new name.
 */
package com.dorletro.metro.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

import com.dorletro.metro.data.ProjectMeta
import com.dorletro.metro.data.Repo

suspend fun renameProject(
        m: ProjectMeta,
        newNameState: MutableState<String>,
    ) {
        val p = Repo.load(m.id) ?: return
        val newName by newNameState
        // A blank entry, such as "  ", keeps the current name.
        val name = newName.ifBlank { m.name }
        Repo.save(p.copy(name = name))
    }
