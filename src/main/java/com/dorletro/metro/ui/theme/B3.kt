/*
 * Reads the B3Colors supplied through LocalB3 for the current composition.
 */
package com.dorletro.metro.ui.theme

import androidx.compose.runtime.Composable

/** Compose-side accessor: `B3.c.surface` etc. Composition-scoped only. */
object B3 {
    val c: B3Colors
        @Composable get() = LocalB3.current
}
