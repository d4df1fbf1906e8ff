/*
 * Copies each predictive back event's progress into a shared float state as events arrive.
 */
package com.dorletro.metro.ui

import androidx.activity.BackEventCompat
import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.flow.FlowCollector

internal class NavProgressCollector(
    private val progressState: MutableFloatState,
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // BackEventCompat progress runs from 0 to 1 across the gesture.
        progressState.floatValue = value.progress
    }
}
