/*
 * Renders one settings section as a grid of toggles and a grid slider, where each control updates
 * caller-owned state and saves the new value through Repo.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.dorletro.metro.Platform
import com.dorletro.metro.data.Repo
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.components.Toggle

@Composable
internal fun ColumnScope.GroupExperience(
    app: AppState,
    splashState: MutableState<Boolean>,
    hapticsState: MutableState<Boolean>,
    gridState: MutableState<Float>,
) {
    // Delegation makes the assignments in the callbacks below write back to the caller's
    // MutableState objects, so the controls recompose with the new values.
    var splash by splashState
    var haptics by hapticsState
    var grid by gridState
    val reduceMotion = app.reduceMotion
    val toggles = listOf(
        Toggle(tr("减弱动态效果"), reduceMotion) { app.reduceMotion = it; Repo.reduceMotion = it },
        Toggle(tr("启动画面"), splash) { splash = it; Repo.splash = it },
    )
    // 桌面端没有轻震开关
    val desktopToggles = if (Platform.desktop) emptyList() else
        listOf(Toggle(tr("吸附时轻震"), haptics) { haptics = it; Repo.haptics = it })
    // On desktop the grid holds two toggles; on other platforms it holds three, with haptics last.
    ToggleGrid(toggles + desktopToggles)
    // The slider updates grid on every change, but Repo.setDefaultGrid runs only in
    // onChangeFinished, so the final value is saved once.
    SliderRow(tr("新项目网格"), grid, 10f..100f, 5f,
        onChangeFinished = { Repo.defaultGrid = grid }) { grid = it }
}
