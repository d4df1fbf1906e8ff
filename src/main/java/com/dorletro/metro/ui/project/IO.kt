/*
 * Builds the sheet for importing and exporting a project's settings. The outer sheet wraps a
 * caller-supplied export group and a section with buttons for the current page and for the whole
 * bundle. Export buttons send ConfigIO.export output to a saver or to app.share, under a name from
 * ConfigIO.fileName. Import buttons open a file picker whose bytes go through doImport. doImport
 * asks ConfigIO.import for a new project, puts it in place and toasts the result message; if
 * anything throws, it toasts the error instead, and ps.edit is never reached.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.data.ConfigIO
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.rememberOpener
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.B3Sheet
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

/**
 * These are the MIME filters passed to both openers. The trailing wildcard matches any type, so
 * files the picker does not recognise can still be chosen.
 */
private val CFG_MIMES = arrayOf("application/json", "application/octet-stream", "text/plain", "*/*")

/**
 * The per-page import passes the current page kind as expect, and the import-all button passes
 * null. How expect is checked is left to ConfigIO.import.
 */
private fun doImport(ps: ProjectState, app: AppState, bytes: ByteArray, expect: String?) {
    try {
        val r = ConfigIO.import(bytes, ps.p, expect)
        // The edit lambda ignores the previous project and returns the imported one, so the whole
        // project is replaced in a single edit.
        ps.edit { r.project }
        app.toast(r.message)
    } catch (e: Exception) {
        // When the exception carries no message, a translated generic failure text is shown
        // instead.
        app.toast(e.message ?: tr("导入失败"))
    }
}

/** 「导入与导出」：导出，也导入。kind=当前页种类。signId：要导出的贴纸（sign 时）。 */
@Composable
fun IOSheet(ps: ProjectState, visible: Boolean, dismiss: () -> Unit,
            kind: String, signId: String? = null, extras: @Composable ColumnScope.() -> Unit = {}) {
    B3Sheet(visible = visible, onDismiss = dismiss, title = tr("导入与导出"),
        action = { SmallBtn(tr("完成")) { dismiss() } }) {
        Group(tr("导出画面")) { extras() }
        ConfigIOSection(ps, kind, signId)
    }
}

/** 「导入与导出」里导入/导出的分组。 */
@Composable
fun ConfigIOSection(ps: ProjectState, kind: String, signId: String? = null) {
    val app = LocalApp.current; val c = B3.c
    val saver = rememberSaver()
    // This is the display name for the page kind. A kind missing from ConfigIO.kinds shows its raw
    // string.
    val kindName = ConfigIO.kinds[kind] ?: kind

    // ——— 导入 ———
    val openThis = rememberOpener { bytes, _ -> doImport(ps, app, bytes, kind) }     // 导入固定本页种类
    val openAll = rememberOpener { bytes, _ -> doImport(ps, app, bytes, null) }      // 导入整套

    Group(tr("「{0}」设置", kindName)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top) {
            // Export is disabled only on the sign page when no sticker is selected, because a
            // sticker export needs signId.
            B3Button(tr("导出"), modifier = Modifier.weight(1f), kind = BtnKind.Secondary,
                enabled = kind != "sign" || signId != null, onClick = {
                    saver.save(ConfigIO.fileName(kind, ps.p), "application/json") {
                        ConfigIO.export(kind, ps.p, signId)
                    }
                })
            B3Button(tr("导入"), modifier = Modifier.weight(1f), kind = BtnKind.Secondary,
                onClick = { openThis(CFG_MIMES) })
        }
        Text(if (kind == "sign")
                 tr("导出这张贴纸的设计；导入会新增一张，绑定到本项目的站点和线路。")
             else
                 tr("只包含这一页的设置，可以在别的项目里导入，套用同样的样式。"),
            color = c.inkMuted, style = T.caption, modifier = Modifier.padding(top = 6.dp))
    }

    Group(tr("全部设置")) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top) {
            B3Button(tr("导出全部"), modifier = Modifier.weight(1f), kind = BtnKind.Secondary,
                onClick = {
                    saver.save(ConfigIO.fileName("bundle", ps.p), "application/json") {
                        ConfigIO.export("bundle", ps.p)
                    }
                })
            B3Button(tr("导入全部"), modifier = Modifier.weight(1f), kind = BtnKind.Secondary,
                onClick = { openAll(CFG_MIMES) })
        }
        Text(tr("把线路图样式、单线图、LCD、走马灯、报站、贴纸和自绘图标打包成一个 .lkcfg，可以直接套用到别的项目。"),
            color = c.inkMuted, style = T.caption, modifier = Modifier.padding(top = 6.dp))
        Row(Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top) {
            // Sharing calls ConfigIO.export as soon as it is clicked, not inside a saver callback.
            // It passes the result to app.share under the same file name used by export-all.
            B3Button(tr("分享全部设置"), modifier = Modifier.weight(1f),
                kind = BtnKind.Ghost, onClick = {
                    app.share(ConfigIO.fileName("bundle", ps.p), "application/json",
                        ConfigIO.export("bundle", ps.p))
                })
        }
    }
}
