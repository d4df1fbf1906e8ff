/*
 * Picks the project screen for mode m from 0 to 4, with any other value falling back to the
 * announce screen; every screen gets ps and a callback that sets dock.
 */
package com.dorletro.metro.ui.project

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun AnimatedContentScope.ProjectScreenContent(m: Int, ps: ProjectState, dock: MutableState<Boolean>) = when (m) {
    // remember keeps the same lambda across recompositions of this branch.
    0 -> MapEditor(ps, remember { { v: Boolean -> dock.value = v } })
    1 -> StripScreen(ps, remember { { v: Boolean -> dock.value = v } })
    2 -> LcdScreen(ps, remember { { v: Boolean -> dock.value = v } })
    3 -> LedScreen(ps, remember { { v: Boolean -> dock.value = v } })
    4 -> SignScreen(ps, remember { { v: Boolean -> dock.value = v } })
    else -> AnnounceScreen(ps, remember { { v: Boolean -> dock.value = v } })
}
