/*
 * Holds a labeled integer value, its allowed range and a change callback.
 */
package com.dorletro.metro.ui.components

import kotlin.ranges.IntRange

class StepItem(
    val label: String,
    val value: Int,
    val range: IntRange,
    val onChange: (Int) -> Unit,
)
