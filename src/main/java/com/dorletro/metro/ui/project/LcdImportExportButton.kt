/*
 * Shows a small button that sets the shared io flag to true when tapped; nothing here sets it back
 * to false.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.tr

class LcdImportExportButton(
    private val io: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope): Unit = scope.run {
        val label = tr("导入导出")
        // Remembered with no keys, so one handler instance survives recompositions.
        val onClick = remember { { io.value = true } }
        SmallBtn(label, onClick = onClick)
    }
}
