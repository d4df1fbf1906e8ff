/*
 * One editable color: a label, its current value as a Long, extra labeled values and a change
 * callback.
 */
package com.dorletro.metro.ui.components

class ColorItem(
    val label: String,
    val value: Long,
    /** Extra color entries as (label, value) pairs. */
    val extra: List<Pair<String, Long>> = emptyList(),
    val onChange: (Long) -> Unit,
)
