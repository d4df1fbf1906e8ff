/*
 * Saves an edited icon by merging it into the library's icon list by id, persisting the result and
 * bumping the app's icon version.
 */
package com.dorletro.metro.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.render.Library
import com.dorletro.metro.ui.AppState
import kotlinx.coroutines.delay

suspend fun saveIconEdit(context: Context, app: AppState, icon: MutableState<CustomIcon>) {
    delay(300)
    // The list is read after the delay, so it reflects the library at save time.
    val current = Library.icons
    val newIcon = icon.value
    // Replace every icon with the same id, or append when none matches
    val updated = if (current.any { it.id == newIcon.id }) {
        current.map { if (it.id == newIcon.id) newIcon else it }
    } else {
        current + newIcon
    }
    Repo.saveIcons(context, updated)
    app.iconsVersion++
}
