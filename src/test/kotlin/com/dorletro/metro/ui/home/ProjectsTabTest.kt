/*
 * Drives the projects tab of MainScreen: opening the sample from the empty state, the new-project
 * sheet, the card menu's rename, duplicate and delete, and export, import, share and thumbnails.
 * Each test reads Repo directly and watches app.stack and app.projects. The saves and route pushes
 * land later, so the tests poll with waitUntil before reading them.
 */
package com.dorletro.metro.ui.home

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import com.dorletro.metro.data.Fx
import com.dorletro.metro.data.Repo
import com.dorletro.metro.ui.Route
import com.dorletro.metro.ui.theme.B3Palette
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class ProjectsTabTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** With no projects the empty state's button creates the sample, saves it and opens it. */
    @Test fun emptyStateOpensSample() {
        val app = homeApp(tmp.root)
        compose.home(app) { MainScreen() }
        compose.onNodeWithText("打开示例").performClick()
        // Polls up to five seconds, because the sample's route appears on the stack only after the
        // save completes.
        compose.waitUntil(5000) { app.stack.last() is Route.Proj }
        // Route.Proj carries the project id, so the saved project can be loaded back from Repo and
        // checked.
        val p = Repo.load((app.stack.last() as Route.Proj).id)!!
        assertEquals("示例：LK 市地铁", p.name)
        assertTrue(p.stations.isNotEmpty())
    }

    /** The new-project sheet creates a blank project with the default grid and opens it. */
    @Test fun newProjectSheetCreatesBlank() {
        val app = homeApp(tmp.root)
        // defaultGrid is set before the sheet opens, and the created project must take 30 as its
        // grid.
        Repo.defaultGrid = 30f
        compose.home(app) { MainScreen() }
        compose.onAllNodesWithText("新建项目")[0].performClick()
        // hasSetTextAction finds the sheet's name field, which is the one editable node on screen.
        compose.onNode(hasSetTextAction()).performTextReplacement("环线")
        compose.onNodeWithText("创建").performClick()
        compose.waitUntil(5000) { app.stack.last() is Route.Proj }
        val p = Repo.load((app.stack.last() as Route.Proj).id)!!
        assertEquals("环线" to 30f, p.name to p.style.grid)
    }

    /** The card menu's dock renames (field seeded), duplicates, and deletes only after the confirm (cancelling keeps it);
     *  tapping a card opens it. */
    @Test fun dockRenameDuplicateDelete() {
        val app = homeApp(tmp.root)
        val p = Fx.project().also { Repo.save(it) }
        // The project was saved straight to Repo, so refresh loads it into app.projects; the wait
        // below confirms the list reached the UI state.
        app.refresh()
        compose.home(app) { MainScreen() }
        compose.waitUntil(5000) { app.projects.size == 1 }
        fun dock(action: String) {
            compose.onAllNodesWithText("⋯")[0].performClick()
            // "展开" is clicked once for each matching node found; when the menu is already open
            // none are found and nothing is clicked.
            compose.onAllNodesWithContentDescription("展开").fetchSemanticsNodes().forEach { _ -> compose.onNodeWithContentDescription("展开").performClick() }
            compose.onNodeWithText(action).performClick()
        }
        dock("重命名")
        compose.onNode(hasSetTextAction()).assertExists().performTextReplacement("新名")
        compose.onNodeWithText("确定").performClick()
        compose.waitUntil(5000) { app.projects.singleOrNull()?.name == "新名" }
        dock("复制一份")
        compose.waitUntil(5000) { app.projects.size == 2 }
        val copy = app.projects.first { it.id != p.id }
        // The duplicate takes the renamed title plus " 副本", so it copies the current name and not
        // the fixture's.
        assertEquals("新名 副本", copy.name)
        dock("删除")
        // The confirm dialog's text begins with "删除「"; cancelling it must leave both projects on
        // disk.
        compose.onNodeWithText("删除「", substring = true).assertExists()
        compose.onNodeWithText("取消").performClick()
        compose.waitForIdle()
        assertEquals(2, Repo.list().size)
        dock("删除")
        // The dock item and the confirm button both read "删除"; the last node in the list is taken
        // as the dialog's button.
        compose.onAllNodesWithText("删除").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.waitUntil(5000) { app.projects.size == 1 }
        assertEquals(1, Repo.list().size)
        // After the delete one project remains, and tapping its card pushes Route.Proj with its
        // id.
        compose.onNodeWithText(app.projects[0].name).performClick()       // a card tap opens its project
        assertEquals(Route.Proj(app.projects[0].id), app.stack.last())
    }

    /** Export writes the .lkmetro that import reads back as a new project; share writes it to the share folder;
     *  a broken file only toasts; the card thumbnail is drawn at 3:2. */
    @Test fun importExportShareThumb() = runBlocking {
        val app = homeApp(tmp.root)
        val p = Fx.project().also { Repo.save(it) }
        // exportProject returns the .lkmetro bytes, or null, which would fail the test here.
        val bytes = exportProject(p.id)!!
        // Importing the exported bytes adds a second project under a new id; the toast names it,
        // and its stations equal the source's.
        importProject(app, "a.lkmetro", bytes)
        assertEquals("已导入「テスト」", app.toast)
        val imported = (app.stack.last() as Route.Proj).id
        assertEquals(p.stations, Repo.load(imported)!!.stations)
        importProject(app, "b.lkmetro", "{broken".toByteArray())
        assertEquals("无法读取这个文件", app.toast)
        // The broken file adds nothing, so the count stays at the original plus the one import.
        assertEquals(2, Repo.list().size)
        val m = Repo.list().first { it.id == p.id }
        shareProject(app, m, p.id)
        // Share writes the same bytes as export to cacheDir/share, under a name taken from the
        // project.
        assertTrue(File(app.ctx.cacheDir, "share/テスト.lkmetro").readBytes().contentEquals(bytes))
        val thumb = ProjectThumbs.loadProjectThumb(m, B3Palette.day)
        assertNotNull(thumb)
        // The card thumbnail is 480 × 320 pixels, a 3:2 ratio.
        assertEquals(480 to 320, thumb!!.width to thumb.height)
    }
}
