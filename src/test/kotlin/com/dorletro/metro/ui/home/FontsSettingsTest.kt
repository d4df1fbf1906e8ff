package com.dorletro.metro.ui.home

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dorletro.metro.data.Fx
import com.dorletro.metro.data.Repo
import com.dorletro.metro.font.FontCat
import com.dorletro.metro.font.Fonts
import com.dorletro.metro.ui.Route
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FontsSettingsTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** A font's detail shows author and the full licence; an imported user font is listed and can be removed. */
    @Test fun fontDetailAndUserFontRemoval() {
        val app = homeApp(tmp.root)
        val ttf = javaClass.getResourceAsStream("/font/vt323.ttf")!!.readBytes()
        Fonts.importFont("Mine", ttf, "ttf")
        compose.home(app) { FontsTab() }
        compose.onNodeWithText("已导入").performClick()
        compose.onAllNodesWithText("Mine")[0].performClick()
        compose.onNodeWithText("删除这个字体").performClick()
        compose.waitForIdle()
        assertTrue(Fonts.all().none { it.cat == FontCat.USER })
        compose.onNodeWithText("全部").performClick()
        compose.onAllNodesWithText("LK Sans")[0].performClick()
        compose.onNodeWithText("LK Studio · Adobe (CJK)").assertExists()
        compose.onNodeWithText("许可证全文").assertExists()
    }

    /** Theme and reduce-motion write the app state and Repo; without a speech engine the voice group says only chimes
     *  play; About opens the licences; the language row opens the language sheet. */
    @Test fun settingsThemeBehaviourVoice() {
        val app = homeApp(tmp.root)
        compose.home(app) { SettingsTab() }
        compose.onNodeWithText("深色").performClick()
        compose.onNodeWithText("减弱动态效果").performClick()
        compose.waitForIdle()
        assertEquals(2 to 2, app.theme to Repo.theme)
        assertTrue(app.reduceMotion && Repo.reduceMotion)
        compose.onNodeWithText("这台电脑上没有可用的语音，报站时只播放提示音。").assertExists()
        compose.onNodeWithText("字体与开源许可").performScrollTo().performClick()
        assertEquals(Route.Licenses, app.stack.last())
        compose.onNodeWithText("界面语言").performScrollTo().performClick()
        compose.onNodeWithText("按钮、说明和提示用这种语言。").assertExists()
    }

    /** The backup restores a deleted project and the settings; a damaged backup changes nothing and only toasts. */
    @Test fun backupRestoreAndDamagedBackup() = runBlocking {
        val app = homeApp(tmp.root)
        val p = Fx.project().also { Repo.save(it) }
        Repo.theme = 2
        val bytes = backupConfig(app.ctx)
        Repo.delete(p.id); Repo.theme = 0
        app.restore(app.ctx, bytes)
        assertEquals(listOf(p.id), Repo.list().map { it.id })
        assertEquals(2 to 2, app.theme to Repo.theme)
        Repo.delete(p.id)
        app.restore(app.ctx, bytes.copyOf(bytes.size / 2))
        assertTrue(app.toast!!.isNotBlank() && !app.toast!!.startsWith("已恢复"))
        assertEquals(0, Repo.list().size)
    }
}
