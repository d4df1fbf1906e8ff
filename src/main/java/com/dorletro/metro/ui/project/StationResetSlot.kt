/*
 * Shows a reset button only while the station's label is offset; clicking it sets both offsets
 * back to zero.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.model.Station
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.SmallBtn

internal class StationResetSlot(
    private val st: Station,
    private val ps: ProjectState
) {
    @Composable
    operator fun invoke() {
        val offset = (st.labelDx != 0f) || (st.labelDy != 0f)
        // Any nonzero axis counts, so labelDx 0 with labelDy 3 still shows the button, while exact
        // zeros on both draw nothing.
        if (!offset) return
        SmallBtn(tr("复位偏移"), onClick = remember(ps, st) {
            { stationPanelUpd(ps, st) { it.copy(labelDx = 0f, labelDy = 0f) } }
        })
    }

}
