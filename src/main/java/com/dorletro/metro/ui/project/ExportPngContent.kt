/*
 * Builds the PNG export controls. The slider and toggle write straight into scale and transparency
 * state owned by the caller. The button passes the saver a block that reads those values only when
 * it runs and turns the project map into PNG bytes.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.data.Repo
import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.tr

@Composable
internal fun ColumnScope.ExportPngContent(
    saver: Saver,
    name: String,
    ps: ProjectState,
    scale: MutableFloatState,
    transparent: MutableState<Boolean>,
) {
    // The range 1 to 6 with a step of 0.5 gives eleven positions, and the label prefixes ×, so 2.5
    // shows as ×2.5.
    SliderRow(tr("倍率"), scale.floatValue, 1f..6f, 0.5f, fmt = { "×$it" }) {
        scale.floatValue = it
    }
    ToggleGrid(
        listOf(
            Toggle(tr("透明背景"), transparent.value) { transparent.value = it },
        ),
        cols = 1,
    )
    Gap(8.dp)
    B3Button(
        tr("导出 PNG"),
        modifier = Modifier.fillMaxWidth(),
        kind = BtnKind.Primary,
    ) {
        // The file name is the project name with .png appended, so a project named Line saves as
        // Line.png.
        saver.save("$name.png", "image/png") {
            Repo.png(Repo.mapPng(ps.p, scale.floatValue, transparent.value))
        }
    }
}
