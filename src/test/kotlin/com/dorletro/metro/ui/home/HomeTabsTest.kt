/*
 * Drives MainScreen through the home fixture to check tab switching, the icon tile's dock menu and
 * routes, and the icon library's export and import. The tests read Repo and Library directly next
 * to AppState, because the screens write through to both. Between actions a test reloads the
 * library with Repo.saveIcons and bumps app.iconsVersion, so the shown list matches a known
 * starting state.
 */
package com.dorletro.metro.ui.home

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import com.dorletro.metro.ui.components.LocalWide
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorletro.metro.data.Fx
import com.dorletro.metro.data.Repo
import com.dorletro.metro.render.Library
import com.dorletro.metro.ui.Route
import com.dorletro.metro.ui.theme.B3Palette
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class HomeTabsTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** Narrow: the bottom dock switches tabs; wide: the side navigation does. */
    @Test fun tabsSwitchThroughDockAndSideNav() {
        val app = homeApp(tmp.root)
        // wide is snapshot state, so setting it later recomposes MainScreen with a different
        // LocalWide. The inner provider overrides the false that home() supplied.
        var wide by mutableStateOf(false)
        compose.home(app) { CompositionLocalProvider(LocalWide provides wide) { MainScreen() } }
        compose.onNodeWithText("图标").performClick()
        compose.onNodeWithText("站点图标").assertExists()
        // Tab 1 is the one the "图标" label selects, as the "站点图标" content shows.
        assertEquals(1, app.tab)
        wide = true
        // "文A" opens the language sheet, which must be closed with "关闭" before the side navigation
        // can take the next click.
        compose.onNodeWithText("文A").performClick()
        compose.onNodeWithText("界面语言").assertExists()
        compose.onNodeWithContentDescription("关闭").performClick()
        compose.onNodeWithText("设置").performClick()
        compose.onNodeWithText("报站语音").assertExists()
        assertEquals(3, app.tab)
    }

    /** The icon's dock menu copies and deletes it; its tile opens the editor, and the new-icon tile opens a blank one. */
    @Test fun iconDockMenuAndEditorRoutes() {
        val app = homeApp(tmp.root)
        Repo.saveIcons(app.ctx, listOf(Fx.icon))
        app.tab = 1
        compose.home(app) { MainScreen() }
        // The tile shows its own colour: a depth-0 cast shadow draws nothing over it.
        val tile = compose.onNodeWithText("ring").captureToImage().toAwtImage()
        // The sample point sits 4 dp in from the left edge at mid-height, converted to pixels with
        // the test density.
        val at = with(compose.density) { 4.dp.roundToPx() }
        assertEquals(B3Palette.day.raised.toArgb(), tile.getRGB(at, tile.height / 2))
        // Opens the ⋯ menu, presses "展开" only if that node exists, then clicks the action and
        // waits for the write to settle.
        fun dock(action: String) {
            compose.onNodeWithText("⋯").performClick()
            if (compose.onAllNodesWithContentDescription("展开").fetchSemanticsNodes().isNotEmpty())
                compose.onNodeWithContentDescription("展开").performClick()
            compose.onNodeWithText(action).performClick()
            compose.waitForIdle()
        }
        dock("复制")
        // The copy is named with the " 副本" suffix and appears both in the in-memory Library and in
        // what Repo reads back from disk.
        assertEquals(listOf("ring", "ring 副本"), Library.icons.map { it.name })
        assertEquals(listOf("ring", "ring 副本"), Repo.loadIcons(app.ctx).map { it.name })
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitForIdle()
        // The library is reset to the single fixture icon, and iconsVersion is raised so the
        // screen reads it again before the delete.
        Repo.saveIcons(app.ctx, listOf(Fx.icon)); app.iconsVersion++
        dock("删除")
        assertEquals(emptyList<String>(), Repo.loadIcons(app.ctx).map { it.id })
        Repo.saveIcons(app.ctx, listOf(Fx.icon)); app.iconsVersion++
        compose.onNodeWithText("ring").performClick()
        // The tile's route carries the fixture icon's id; the new-icon tile pushes a route with a
        // null id.
        assertEquals(Route.IconEdit("ic1"), app.stack.last())
        compose.onNodeWithText("新建图标").performClick()
        assertEquals(Route.IconEdit(null), app.stack.last())
    }

    /** "Export all" writes the library file that import reads back (same id replaced); a broken file only toasts. */
    @Test fun iconLibraryExportImport() = runBlocking {
        val app = homeApp(tmp.root)
        Repo.saveIcons(app.ctx, listOf(Fx.icon))
        // The export bytes hold the library as it is at this point: the single fixture icon, with
        // id "ic1" and name "ring".
        val bytes = iconsJsonBytes()
        // Before the import, ic1 is renamed "old" and a second icon with id "ic2" is added, so
        // both replacement and keeping can be seen.
        Repo.saveIcons(app.ctx, listOf(Fx.icon.copy(name = "old"), Fx.icon.copy(id = "ic2")))
        importIcons(app.ctx, app, bytes, "LK图标库.lkicon")
        // The imported ic1 replaces the stored ic1 by id and restores the name "ring". The kept
        // ic2 comes first and the replaced icon after it.
        assertEquals(listOf("ic2" to "ring", "ic1" to "ring"), Repo.loadIcons(app.ctx).map { it.id to it.name })
        // A fresh AppState's counter rose by one for the single successful import.
        assertEquals(1, app.iconsVersion)
        importIcons(app.ctx, app, "{broken".toByteArray(), "x.lkicon")
        assertEquals("导入失败", app.toast)
        // The failed import leaves the two icons in Library.
        assertEquals(2, Library.icons.size)
    }
}
