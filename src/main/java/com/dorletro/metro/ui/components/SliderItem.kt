/*
 * Holds a slider's label, current float value, range, step defaulting to zero, optional formatter
 * and change callback.
 */
package com.dorletro.metro.ui.components

import kotlin.ranges.ClosedFloatingPointRange

class SliderItem(
    val label: String,
    val value: Float,
    val range: ClosedFloatingPointRange<Float>,
    val step: Float = 0f,
    val fmt: ((Float) -> String)? = null,
    val onChange: (Float) -> Unit,
)
