/*
 * Checks two pieces of the project UI in one composition. The first is the variable picker of
 * VarField, which writes through its onChange callback into a snapshot state. The second is
 * LanguageSheet, which sets both the running UI language and the stored one.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorletro.metro.data.Fx
import com.dorletro.metro.data.Repo
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.I18n
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ProjectVarFieldTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** The picker sheet inserts a variable at the caret; the language sheet sets and stores the UI language. */
    @Test fun varPickerInsertsAndLanguageSheetSwitches() {
        val app = AppState(Fx.start(tmp.root), CoroutineScope(Dispatchers.Default))
        // lang starts false so the language sheet stays closed until the picker part is done.
        var v by mutableStateOf("下一站"); var lang by mutableStateOf(false)
        compose.setContent {
            // The context offers one variable, next, bound to 東港. Its token {next} is what the
            // picker lists.
            MapTestHost(app) { Column { VarField(v, { v = it }, VarCtx(mapOf("next" to "東港"), led = true)); LanguageSheet(lang) { lang = false } } }
        }
        compose.onNodeWithText("{ } 插入变量").performClick()
        compose.onNodeWithText("{next}").performClick()
        // The token is appended after the existing text.
        assertEquals("下一站{next}", v)
        lang = true; compose.waitForIdle()
        compose.onNodeWithText("日本語").performClick()
        // Checks both the in-memory language and the value kept in the repository.
        assertEquals("ja" to "ja", I18n.lang to Repo.uiLang)
        // I18n.lang is global, so it is put back to zh for tests that look up Chinese labels.
        I18n.lang = "zh"
    }
}
