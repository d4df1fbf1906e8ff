package com.dorletro.metro.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorletro.metro.ui.Route
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class HomeScreensTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** Licences show the bundled OFL text; the website's cards open their page through the browser call
     *  (headless: no browser, so it toasts); the variable guide shows its paragraphs and its back pops. */
    @Test fun licencesWebsiteVarGuide() {
        val app = homeApp(tmp.root)
        app.push(Route.VarGuide)
        var page by mutableStateOf(0)
        compose.home(app) { when (page) { 0 -> LicensesScreen(); 1 -> WebsiteScreen(); else -> VarGuideScreen() } }
        compose.onNodeWithText("软件库").assertExists()
        compose.onNodeWithText("DejaVu", substring = true).assertExists()
        page = 1
        compose.onNodeWithText("English").performClick()
        compose.onNodeWithText("metro-home.example/en/metro-editor/#guide").assertExists()
        compose.onNodeWithText("使用教程").performClick()
        assertEquals("没有可以打开网页的应用", app.toast)
        page = 2
        compose.onNodeWithText("{code}（线路字母）", substring = true).assertExists()
        compose.onNodeWithContentDescription("返回").performClick()
        assertEquals(listOf<Route>(Route.Main), app.stack)
    }
}
