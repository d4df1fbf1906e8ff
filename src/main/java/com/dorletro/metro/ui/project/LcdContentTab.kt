/*
 * Builds a Compose tab for editing an LcdConfig without holding any state of its own. Every
 * control reads its current value from cfg and reports changes through the caller's upd, passing
 * an empty-string key and a transform that copies the config with one field changed.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.LcdConfig
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.ChipRow
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.StepGrid
import com.dorletro.metro.ui.components.StepItem
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

// Display-options tab of the simulation screens: the toggles, the step values
// and the per-phase scene chip rows, all wired to one config updater.
@Composable
internal fun LcdContentTab(cfg: LcdConfig, upd: (String, (LcdConfig) -> LcdConfig) -> Unit) {
    Group(tr("显示项")) {
        // Each callback receives the new Boolean v and hands upd a copy-based lambda, so only that
        // one field differs from the config upd applies it to.
        ToggleGrid(
            listOf(
                Toggle(tr("种别"), cfg.showType) { v -> upd("") { it.copy(showType = v) } },
                Toggle(tr("行先（开往）"), cfg.showDest) { v -> upd("") { it.copy(showDest = v) } },
                Toggle(tr("时钟"), cfg.showClock) { v -> upd("") { it.copy(showClock = v) } },
                Toggle(tr("车厢号"), cfg.showCar) { v -> upd("") { it.copy(showCar = v) } },
                Toggle(tr("站号徽章"), cfg.showNumberBadge) { v -> upd("") { it.copy(showNumberBadge = v) } },
                Toggle(tr("路线图分钟数"), cfg.showMinutes) { v -> upd("") { it.copy(showMinutes = v) } },
                Toggle(tr("路线图换乘"), cfg.showRouteTransfers) { v -> upd("") { it.copy(showRouteTransfers = v) } },
                Toggle(tr("屏幕外框"), cfg.bezel) { v -> upd("") { it.copy(bezel = v) } },
            )
        )
        Gap(8.dp)
        // The car-number stepper is given the range 1..16 and the route-station stepper 3..12.
        StepGrid(
            listOf(
                StepItem(tr("车厢号"), cfg.carNo, 1..16) { v -> upd("") { it.copy(carNo = v) } },
                StepItem(tr("路线图站数"), cfg.routeCount, 3..12) { v -> upd("") { it.copy(routeCount = v) } },
            )
        )
    }
    Group(tr("各阶段轮播的画面")) {
        // forEachIndexed numbers the phases in list order: depart is 0, soon is 1 and stop is 2.
        // Reordering these pairs changes which index each scene list is passed with.
        listOf(
            tr("发车后") to cfg.scenesDepart,
            tr("即将到站") to cfg.scenesSoon,
            tr("停站") to cfg.scenesStop,
        ).forEachIndexed { pi, (lbl, list) ->
            Text(
                lbl,
                style = T.label,
                color = B3.c.inkMuted,
                modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
            )
            ChipRow {
                // The phase index pi goes along with the list and the updater.
                LcdSceneChipRow(list, upd, pi)(this)
            }
        }
    }
}
