/*
 * Holds one private helper that returns the given ColumnScope as-is, without wrapping it.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope

private fun unusedCol(c: ColumnScope): ColumnScope = c
