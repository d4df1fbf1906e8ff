/*
 * Drives SignScreen inside an overlay host, so the new-sign sheet and the delete confirmation can
 * be clicked. The test creates a sign, deletes it through the confirmation, creates another and
 * adds a rectangle element. After each step it checks ps.p.signs.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dorletro.metro.data.Fx
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.components.LocalOverlayHost
import com.dorletro.metro.ui.components.OverlayHost
import com.dorletro.metro.ui.components.OverlayLayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class SignScreenTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** New sign from the sheet opens the editor; delete asks first; a new sign gets an added element. */
    @Test fun createEditAndDeleteSigns() {
        val app = AppState(Fx.start(tmp.root), CoroutineScope(Dispatchers.Default))
        val ps = ProjectState(Fx.project(), CoroutineScope(Dispatchers.Default), app.announcer)
        compose.setContent {
            // A fresh OverlayHost is provided. OverlayLayer is composed beside SignScreen in the
            // same Box, so content shown through the host appears in the tree and can be clicked.
            CompositionLocalProvider(LocalApp provides app, LocalOverlayHost provides remember { OverlayHost() }) {
                Box(Modifier.fillMaxSize()) { SignScreen(ps) {}; OverlayLayer() }
            }
        }
        compose.onNodeWithText("新建贴纸").performClick()
        // 创建 confirms the sheet and adds exactly one sign.
        compose.onNodeWithText("创建").performClick()
        assertEquals(1, ps.p.signs.size)
        compose.onNodeWithText("删除贴纸").performClick()
        // Deletion takes effect only after this second, confirming click.
        compose.onNodeWithText("删除").performClick()
        assertTrue(ps.p.signs.isEmpty())
        compose.onNodeWithText("新建贴纸").performClick()
        compose.onNodeWithText("创建").performClick()
        // The count the template starts with is recorded rather than assumed, so the check depends
        // only on 矩形 adding one element.
        val n = ps.p.signs.single().elements.size
        compose.onNodeWithText("矩形").performClick()
        assertEquals(n + 1, ps.p.signs.single().elements.size)
    }
}
