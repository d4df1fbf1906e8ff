/*
 * Shows two paragraphs listing the placeholder tokens for station sticker text and for
 * custom-drawn icon text.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.TopBar
import com.dorletro.metro.ui.components.pageWidth
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

/**
 * 变量说明的两段文字。
 */
@Composable
fun VarGuideContent() {
    Para(tr("站内贴纸里的文字以贴纸绑定的车站为准：{name}、{ruby}、{en}、{zh}、{tw}、{ko} 是这一站的名字，{num} 是站号，{prev}、{next}、{dest} 是前一站、后一站和终点站，{line}、{code}、{city} 是线路名、线路字母和城市名，{transfer} 是换乘线路。前后站、终点站、线路、城市和换乘都可以加 _en、_zh、_tw。"))
    // The icon list is shorter and adds {no}, which combines letter and number.
    Para(tr("自绘图标里的文字可以用 {code}（线路字母）、{num}（站号数字）、{no}（字母加数字）和 {name}（站名）。"))
}

/** 变量教程页：顶栏返回，正文为 VarGuideContent。 */
@Composable
fun VarGuideScreen() {
    val app = LocalApp.current
    Column(Modifier.fillMaxSize()) {
        TopBar(tr("变量教程"), { app.pop() })
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).pageWidth(860.dp).padding(horizontal = 16.dp).padding(bottom = 40.dp).navigationBarsPadding()) {
            VarGuideContent()
        }
    }
}

/** 一段正文。 */
@Composable
fun Para(text: String) {
    Text(text, Modifier.padding(vertical = 8.dp), color = B3.c.ink, style = T.body)
}
