/*
 * Holds a labeled on/off state and a callback that takes a Boolean.
 */
package com.dorletro.metro.ui.components

class Toggle(
    val label: String,
    val on: Boolean,
    val onChange: (Boolean) -> Unit,
)
