/*
 * Drives the full ProjectScreen for a fixture project saved to the repository. The test opens the
 * project by id, places a text label on the map, and undoes and redoes it through the global
 * Shortcuts hooks. It then switches to the LCD module and finally removes the screen. With the
 * clock under manual control, each step that needs the UI to settle advances it by 1000 ms before
 * the next lookup. The test ends by checking that the label was stored and that the undo hook was
 * cleared.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.dorletro.metro.data.Fx
import com.dorletro.metro.data.Repo
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Shortcuts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.rules.Timeout

class ProjectScreenTest {
    /**
     * Not annotated as a rule itself, because the chain below wraps it inside the timeout.
     */
    val compose = createComposeRule()
    // The screen's 200 ms tick loop never idles, so the clock is stepped by hand and a timeout guards the run.
    @get:Rule val chain: RuleChain = RuleChain.outerRule(Timeout.seconds(120)).around(compose)
    @get:Rule val tmp = TemporaryFolder()

    /** Opens a project by id, adds a text label, undoes/redoes it through Shortcuts, switches module and saves on leaving. */
    @Test fun openEditShortcutsSwitchAndSaveOnLeave() {
        val app = AppState(Fx.start(tmp.root), CoroutineScope(Dispatchers.Default))
        // The project is saved first because ProjectScreen loads it by id.
        val p = Fx.project(); Repo.save(p)
        var show by mutableStateOf(true)
        // Set before setContent, so the very first frame already runs under manual time.
        compose.mainClock.autoAdvance = false
        compose.setContent { MapTestHost(app) { if (show) ProjectScreen(p.id) } }
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText("テスト").assertExists()
        compose.onNodeWithText("文字").performClick()
        // With the 文字 tool chosen, a tap at (120, 300) inside the node tagged map places the
        // label.
        compose.onNodeWithTag("map").performTouchInput { click(Offset(120f, 300f)) }
        compose.mainClock.advanceTimeBy(1000)
        // The hooks are registered while the screen is shown, and !! fails if they are absent.
        // Undo followed by redo leaves the label in place.
        Shortcuts.undo!!(); Shortcuts.redo!!()
        compose.onNodeWithText("完成").performClick()
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText("LCD").performClick()
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithTag("map").assertDoesNotExist()
        // Setting show to false drops ProjectScreen from composition. Advancing the clock lets the
        // leave-time save run before the repository is read.
        show = false; compose.mainClock.advanceTimeBy(1000)
        assertEquals(1, Repo.load(p.id)!!.labels.size)
        // Leaving the screen clears the undo hook.
        assertNull(Shortcuts.undo)
    }
}
