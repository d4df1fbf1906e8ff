/*
 * Shows the home tab: saved projects in an adaptive grid, headed by full-width hero and banner
 * rows, with an empty-state row when there are none. Tapping a card opens that project's route.
 * Its menu button fills the shared dock with details and actions under the key "p:<id>". Sheets
 * and dialogs open from local state flags. Creating, importing, renaming, duplicating, sharing and
 * deleting each launch a helper in this composition's coroutine scope.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.data.ProjectMeta
import com.dorletro.metro.ui.LocalAppState
import com.dorletro.metro.ui.LocalSaver
import com.dorletro.metro.ui.Route
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.DockAction
import com.dorletro.metro.ui.components.DockItem
import com.dorletro.metro.ui.components.LocalDockFocus
import com.dorletro.metro.ui.components.toColor
import com.dorletro.metro.ui.theme.LocalB3Colors
import kotlinx.coroutines.launch

@Composable
private fun ProjectsTab() {
  val app = LocalAppState.current
  val c = LocalB3Colors.current
  val saver = LocalSaver.current
  val scope = rememberCoroutineScope()
  var showNew by remember { mutableStateOf(false) }
  var showLang by remember { mutableStateOf(false) }
  // 重命名
  var rename by remember { mutableStateOf<ProjectMeta?>(null) }
  // 删除确认
  var confirmDel by remember { mutableStateOf<ProjectMeta?>(null) }

  // 导入：选中的文件内容与文件名交给协程导入为项目。
  val open = rememberOpenDocument { bytes, name -> scope.launch { importProject(app, name, bytes) } }

  // 单一全局 dock：内容为名称、站线数、配色、修改时间、缩略图与操作。
  val focus = LocalDockFocus.current
  // The dock content re-reads the project from app.projects by id instead of using m, so it shows
  // the latest name and counts. If no project with that id remains, it returns null.
  fun showProject(m: ProjectMeta) {
    val id = m.id
    focus?.show("p:$id") {
      val cur = app.projects.firstOrNull { it.id == id } ?: return@show null
      // Open closes the dock before pushing the route. Rename and delete only set state, so the
      // dialogs below ask for confirmation. Export gives the saver a lambda that produces the file
      // body.
      DockItem(
        title = cur.name,
        meta = tr("{0} 站 · {1} 线", cur.stations, cur.lines),
        colors = cur.colors.map { it.toColor() },
        stamp = tr("修改于 {0}", editedAt(cur.updatedAt)),
        preview = { modifier -> ProjectThumb(cur, modifier) },
        actions = listOf(
          DockAction(tr("打开"), kind = BtnKind.Primary) { focus.close(); app.push(Route.Proj(id)) },
          DockAction(tr("重命名")) { rename = cur },
          DockAction(tr("复制一份")) { scope.launch { duplicateProject(app, id) } },
          DockAction(tr("导出 .lkmetro")) { saver.save("${cur.name}.lkmetro", "application/json") { exportProject(id) } },
          DockAction(tr("分享")) { scope.launch { shareProject(app, cur, id) } },
          DockAction(tr("删除"), kind = BtnKind.Danger) { confirmDel = cur },
        ),
      )
    }
  }

  Column(Modifier.fillMaxSize().statusBarsPadding()) {
    // The number of columns follows the width. For example, 360dp minus 32dp padding leaves 328dp,
    // and (328+14)/(168+14) gives one column; 400dp gives 382/182, which is two columns. The 110dp
    // bottom padding lets the last row scroll clear of that height.
    LazyVerticalGrid(
      columns = GridCells.Adaptive(minSize = 168.dp),
      modifier = Modifier.weight(1f).fillMaxWidth(),
      contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 110.dp),
      horizontalArrangement = Arrangement.spacedBy(14.dp),
      verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
      // Spanning maxLineSpan keeps the hero and banner full width whatever the column count.
      item(span = { GridItemSpan(maxLineSpan) }) {
        Hero(
          onNew = { showNew = true },
          onImport = { open("*/*") },
          onSite = { app.openSite() },
          onLang = { showLang = true },
        )
      }
      item(span = { GridItemSpan(maxLineSpan) }) { ProjectsBanner(c, app) }
      // The empty-state row appears only when the list has no projects.
      if (app.projects.isEmpty()) {
        item(span = { GridItemSpan(maxLineSpan) }) { ProjectsEmpty(c, scope, app) }
      }
      // Keying by id keeps each card's state with its project when the list changes. Ids must be
      // unique, because lazy grids reject duplicate keys.
      itemsIndexed(app.projects, key = { _, m -> m.id }) { index, m ->
        ProjectCard(
          m,
          index,
          focused = focus?.isOpen("p:${m.id}") == true,
          onOpen = { app.push(Route.Proj(m.id)) },
          onMenu = { showProject(m) },
        )
      }
    }
  }

  // 新建项目（底部 sheet）。
  NewProjectSheet(
    showNew,
    { showNew = false },
    { name, sample ->
      showNew = false
      // The sheet is hidden before creation starts, so it closes without waiting for the work.
      scope.launch { createProject(app, sample, name) }
    },
  )
  LanguageSheet(showLang) { showLang = false }

  // The rename field's text lives here and is passed to HomeDialogs along with its setter.
  var newName by remember { mutableStateOf("") }
  HomeDialogs(
      c,
      rename,
      newName,
      { newName = it },
      {
        // let captures the target before rename is cleared, so the launched rename still has the
        // project while the dialog closes at once.
        rename?.let { scope.launch { renameProject(app, it, newName) } }
        rename = null
      },
      { rename = null },
      confirmDel,
      {
        // The same capture-then-clear order gives the delete its project after confirmDel is
        // reset.
        confirmDel?.let { scope.launch { deleteProject(app, it) } }
        confirmDel = null
      },
      { confirmDel = null },
  )
}
