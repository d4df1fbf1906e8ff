package com.dorletro.metro.ui.home

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.ElKind
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class IconEditScreenTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** A new icon starts from the template; adding and duplicating elements and undoing them autosave to the library. */
    @Test fun addDuplicateUndoAutosave() {
        val app = homeApp(tmp.root)
        compose.home(app) { IconEditScreen(null) }
        fun saved(n: Int) = compose.waitUntil(5000) { Repo.loadIcons(app.ctx).singleOrNull()?.elements?.size == n }
        saved(3)
        compose.onNodeWithText("矩形").performClick()
        saved(4)
        compose.onNodeWithText("复制").performClick()          // the new element is selected: its props offer 复制
        saved(5)
        val els = Repo.loadIcons(app.ctx).single().elements
        assert(els[3].kind == ElKind.RECT && els[4].x == els[3].x + 2)
        compose.onNodeWithText("撤销").performClick()
        saved(4)
        compose.onNodeWithText("撤销").performClick()
        saved(3)
    }
}
