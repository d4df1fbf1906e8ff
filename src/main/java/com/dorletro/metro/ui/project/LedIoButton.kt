/*
 * Puts an import/export button in a row. It shares a boolean state with the screen that shows the
 * import/export UI.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.tr

/** Top-bar button for LED import/export; sets the screen's import/export flag. */
class LedIoButton(private val ioState: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        // The button only sets the flag to true and never clears it.
        SmallBtn(tr("导入导出")) { ioState.value = true }
    }
}
