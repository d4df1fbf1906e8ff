/*
 * Drives the program's start path inside a Compose test rule. The first test exports a blank
 * project to a file, passes its path to start, and then waits until the sample and the given
 * project are both listed, the given one is opened and its import message is shown. The second
 * test turns the splash setting off, holds the clock, and checks that no splash text appears.
 */
package com.dorletro.metro

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.ui.test.junit4.createComposeRule
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.Defaults
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import java.nio.file.Files

class StartTest {
    @get:Rule val rule = createComposeRule()

    @Test fun startImportsTheSampleAndTheFileGivenAsArgument() {
        val dir = Files.createTempDirectory("lk-start").toFile()
        val file = java.io.File(dir, "given.lkmetro")
        // The file is written before the start, as another program would hand it over.
        Repo.init(android.content.Context(java.io.File(dir, "other")))
        file.writeBytes(Repo.exportProject(Defaults.blank("交给程序的线路图")))

        val (ctx, activity) = start(java.io.File(dir, "data"), arrayOf(file.path))
        assertEquals("desktop", System.getProperty("lk.platform"))
        rule.setContent { BoxWithConstraints { BoxContent(ctx, activity)(this) } }
        // A count of two means the sample and the given file were both imported.
        rule.waitUntil(20_000) { Repo.list().size == 2 }
        rule.waitForIdle()
        // The incoming file has been consumed by this point.
        assertNull(activity.incoming.value)
        val names = Repo.list().map { it.name }
        assertTrue(names.any { it.startsWith("示例") })
        // The given file is imported, its project opened and its message shown.
        assertTrue("交给程序的线路图" in names)
        val given = Repo.list().first { it.name == "交给程序的线路图" }
        // The imported project's route must be the top of the navigation stack.
        assertEquals(Route.Proj(given.id), AppState.current!!.stack.last())
        rule.onNodeWithText("已导入「交给程序的线路图」").assertExists()
        rule.waitUntil(20_000) { rule.onAllNodesWithText("交给程序的线路图").fetchSemanticsNodes().isNotEmpty() }
    }

    /** With the 启动画面 setting off, the next start shows no splash over the home screen. */
    @Test fun splashFollowsItsSetting() {
        val (ctx, activity) = start(Files.createTempDirectory("lk-splash").toFile(), emptyArray())
        Repo.splash = false
        // With auto-advance off, time moves only through advanceTimeBy.
        rule.mainClock.autoAdvance = false
        rule.setContent { BoxWithConstraints { BoxContent(ctx, activity)(this) } }
        rule.mainClock.advanceTimeBy(200)
        assertTrue(rule.onAllNodesWithText("Example Labs").fetchSemanticsNodes().isEmpty())
        // Repo.splash is put back to true so that later tests start with the splash shown.
        Repo.splash = true
    }
}
