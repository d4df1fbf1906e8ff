/*
 * An immutable holder for one font choice. Each constructor parameter becomes a read-only
 * property, and prefer defaults to an empty list when no category is preferred.
 */
package com.dorletro.metro.ui.components

import com.dorletro.metro.font.FontCat

/**
 * A font choice offered by the dock: [label] is shown to the user, [key] is the override's identity,
 * [prefer] lists the preferred font categories and [onChange] receives the chosen value.
 */
class FontItem(label: String, key: String, prefer: List<FontCat> = emptyList(), onChange: (String) -> Unit) {
	val label = label; val key = key; val prefer = prefer; val onChange = onChange
}
