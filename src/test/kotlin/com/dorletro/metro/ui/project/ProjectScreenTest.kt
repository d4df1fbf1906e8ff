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
import org.junit.rules.TemporaryFolder

class ProjectScreenTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** Opens a project by id, adds a text label, undoes/redoes it through Shortcuts, switches module and saves on leaving. */
    @Test fun openEditShortcutsSwitchAndSaveOnLeave() {
        val app = AppState(Fx.start(tmp.root), CoroutineScope(Dispatchers.Default))
        val p = Fx.project(); Repo.save(p)
        var show by mutableStateOf(true)
        compose.setContent { MapTestHost(app) { if (show) ProjectScreen(p.id) } }
        compose.onNodeWithText("テスト").assertExists()
        compose.onNodeWithText("文字").performClick()
        compose.onNodeWithTag("map").performTouchInput { click(Offset(120f, 300f)) }
        compose.waitForIdle()
        Shortcuts.undo!!(); Shortcuts.redo!!()
        compose.onNodeWithText("完成").performClick()
        compose.onNodeWithText("LCD").performClick()
        compose.waitForIdle()
        compose.onNodeWithTag("map").assertDoesNotExist()
        show = false; compose.waitForIdle()
        assertEquals(1, Repo.load(p.id)!!.labels.size)
        assertNull(Shortcuts.undo)
    }
}
