/*
 * An immutable holder for what a card passes to the dock. The constructor parameters are copied
 * into read-only properties, and every field except title and info has a default meaning none.
 */
package com.dorletro.metro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * ## What a card hands to the dock
 *
 * `title`/`info`: the subject's title and its short info line.
 * `detail`: the detail bar's caption; `null` = none.
 * `colors`: the subject's colours. `thumb`: an optional leading tile, a COMPOSABLE; null = none.
 * `actions`: the subject's actions.
 */
class DockItem(title: String, info: String, colors: List<Color> = emptyList(),
               detail: String? = null, thumb: (@Composable (Modifier) -> Unit)? = null,
               actions: List<DockAction> = emptyList()) {
	/**
	 * thumb is only a function; it draws nothing until its caller invokes it with a Modifier.
	 */
	val title = title; val info = info; val colors = colors; val detail = detail; val thumb = thumb; val actions = actions
}
