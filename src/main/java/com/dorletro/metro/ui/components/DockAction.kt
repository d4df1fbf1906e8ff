/*
 * A labeled dock button with a style kind, Secondary by default, and a click handler.
 */
package com.dorletro.metro.ui.components

class DockAction(
    val label: String,
    val kind: BtnKind = BtnKind.Secondary,
    val onClick: () -> Unit,
)
