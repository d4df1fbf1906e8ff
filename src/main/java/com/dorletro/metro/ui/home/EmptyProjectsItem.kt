/*
 * Renders the home grid's cell for when there are no projects: a heading, a muted hint and a
 * button that opens a sample. The colors, coroutine scope and app state come from the caller, and
 * the item only reads them or launches work with them.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

data class EmptyProjectsItem(
    private val colors: B3Colors,
    private val scope: CoroutineScope,
    private val app: AppState,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        Column(
            Modifier.fillMaxWidth().padding(vertical = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(tr("还没有项目"), color = colors.ink, style = T.h3)
            Text(
                tr("从示例开始，看看能做什么。"),
                color = colors.inkMuted,
                style = T.body,
            )
            Gap(16.dp)
            B3Button(
                tr("打开示例"),
                onClick = { scope.launch { openNewProject(app, true, tr("示例：LK 市地铁")) } },
            )
        }
    }
}
