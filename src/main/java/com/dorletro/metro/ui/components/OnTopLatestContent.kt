/*
 * A stable composable lambda that, when invoked, runs whatever content the State currently holds,
 * so callers always get the latest content.
 */
package com.dorletro.metro.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class OnTopLatestContent(
    private val latestDelegate: State<@Composable () -> Unit>,
) {
    @Composable
    operator fun invoke() {
        latestDelegate.value()
    }
}
