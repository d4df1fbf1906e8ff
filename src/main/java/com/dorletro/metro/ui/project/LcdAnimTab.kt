/*
 * Builds the LCD animation settings tab: each control shows a value from the current LcdConfig and
 * sends changes through upd with an empty key and a copy-based transform, so the caller applies
 * the new config.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.Composable
import com.dorletro.metro.model.LcdConfig
import com.dorletro.metro.render.LcdRenderer
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.SliderGroup
import com.dorletro.metro.ui.components.SliderItem
import com.dorletro.metro.ui.tr

/** LCD 动画：两种切换动画 + 节奏。 */
@Composable
fun LcdAnimTab(cfg: LcdConfig, upd: (String, (LcdConfig) -> LcdConfig) -> Unit) {
    Group(tr("站名语言切换")) {
        // Option values are list indexes, so nameAnim holds a position in
        // LcdRenderer.nameAnimLabels, and sceneAnim below works the same way.
        OptionGrid(LcdRenderer.nameAnimLabels.mapIndexed { i, l -> i to l }, cfg.nameAnim, columns = 4) { v ->
            upd("") { it.copy(nameAnim = v) }
        }
    }
    Group(tr("画面切换")) {
        OptionGrid(LcdRenderer.sceneAnimLabels.mapIndexed { i, l -> i to l }, cfg.sceneAnim, columns = 4) { v ->
            upd("") { it.copy(sceneAnim = v) }
        }
    }
    // Animation speed runs from 0.4 to 2.5 in 0.1 steps, so 1.0 displays as "1.0×"; scene time
    // runs from 2 to 20 seconds in 0.5 steps.
    SliderGroup(
        tr("节奏"),
        listOf(
            SliderItem(tr("动画速度"), cfg.animSpeed, 0.4f..2.5f, 0.1f, { "%.1f×".format(it) }) { v ->
                upd("") { it.copy(animSpeed = v) }
            },
            SliderItem(tr("每个画面停留"), cfg.sceneSec, 2f..20f, 0.5f, { "%.1fs".format(it) }) { v ->
                upd("") { it.copy(sceneSec = v) }
            },
        ),
    )
}
