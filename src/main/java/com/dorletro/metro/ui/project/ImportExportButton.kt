/*
 * Shows a small translated button in a row; its click sets the shared ioState flag to true, and
 * nothing here ever sets it back.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.tr

internal class ImportExportButton(private val ioState: MutableState<Boolean>) {
    @Composable operator fun invoke(scope: RowScope) {
        SmallBtn(tr("导入导出"), onClick = remember { { ioState.value = true } })
    }
}
