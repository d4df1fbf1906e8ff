/*
 * Shows the settings screen and handles restoring from a backup file. Three settings from Repo are
 * copied into remembered state and passed to the experience group. The six setting groups are laid
 * out in two columns on wide screens and in one column otherwise. Picking a backup file stores its
 * bytes in `pending`, which opens a confirm dialog. Confirming runs `app.restore` in a coroutine,
 * then clears `pending` and re-reads the three settings from Repo.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dorletro.metro.data.Repo
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.rememberOpener
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Dialog
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.LocalWide
import com.dorletro.metro.ui.components.pageWidth
import com.dorletro.metro.ui.theme.B3
import kotlinx.coroutines.launch

@Composable
fun SettingsTab() {
    val app = LocalApp.current
    val c = B3.c
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val saver = rememberSaver()
    // These three values are read from Repo only on first composition. They are refreshed here
    // only after a restore, so any other change to Repo will not show up in this tab.
    var grid by remember { mutableStateOf(Repo.defaultGrid) }
    var haptics by remember { mutableStateOf(Repo.haptics) }
    var splash by remember { mutableStateOf(Repo.splash) }
    // Holds the bytes of the chosen backup. The confirm dialog is shown exactly while this is
    // non-null.
    var pending by remember { mutableStateOf<ByteArray?>(null) }
    // The opener's second argument is ignored. Choosing a file only stages its bytes, so nothing
    // is restored until the user confirms.
    val opener = rememberOpener { b, _ -> pending = b }

    // Each group is a lambda so the same content can be placed in either layout without repeating
    // the group calls.
    val gLang: @Composable () -> Unit = { Group(tr("语言")) { GroupLanguage(c, app) } }
    val gTheme: @Composable () -> Unit = { Group(tr("主题")) { GroupTheme(app) } }
    val gExp: @Composable () -> Unit = {
        Group(tr("体验")) { GroupBehavior(app, splash, haptics, grid) }
    }
    val gBackup: @Composable () -> Unit = {
        Group(tr("备份与恢复")) { GroupBackup(c, saver, ctx, opener) }
    }
    val gVoice: @Composable () -> Unit = { Group(tr("报站语音")) { GroupVoice(app, c) } }
    val gAbout: @Composable () -> Unit = { Group(tr("关于")) { GroupAbout(c, app) } }

    val wide = LocalWide.current
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).pageWidth(1120.dp)
            .padding(horizontal = if (wide) 28.dp else 16.dp).padding(bottom = 120.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        TabHeader(tr("设置"), "LK Metro Editor")

        if (wide) {
            // 宽屏双列：左 = 个性化（语言/主题/体验），右 = 数据与其它（备份/语音/关于）
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                // Both columns use weight 1f, so each takes half the row's width after the 20.dp
                // gap.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    gLang(); gTheme(); gExp()
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    gBackup(); gVoice(); gAbout()
                }
            }
        } else {
            // The narrow layout keeps the same order: left-column groups first, then right-column
            // groups.
            gLang(); gTheme(); gExp(); gBackup(); gVoice(); gAbout()
        }
    }
    B3Dialog(
        open = pending != null,
        title = tr("从备份恢复？"),
        onDismiss = { pending = null },
        body = tr("备份里的项目会合并进来；与现有项目相同的会被备份版本覆盖。"),
        confirmLabel = tr("恢复"),
        onConfirm = {
            pending?.let { bytes ->
                scope.launch {
                    app.restore(ctx, bytes)
                    pending = null
                    // Re-read the settings the backup may have replaced
                    grid = Repo.defaultGrid
                    haptics = Repo.haptics
                    splash = Repo.splash
                }
            }
        }
    )
}
