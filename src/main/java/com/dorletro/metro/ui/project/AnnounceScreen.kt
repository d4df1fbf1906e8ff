/*
 * Builds the announcement screen: the compact sim bar (which station the texts speak about), the
 * chime settings with a preview, the auto-announce switch, and for each phase the text it will
 * speak with a button that saves that announcement as a WAV file. Edits go through
 * announceScreenUpd; import and export of the settings go through IOSheet.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.AnnounceConfig
import com.dorletro.metro.model.Sim
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.pageWidth
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr
import kotlinx.coroutines.launch

@Composable
fun AnnounceScreen(ps: ProjectState, setDock: (Boolean) -> Unit) {
    val app = LocalApp.current; val c = B3.c; val p = ps.p; val cfg = p.announce
    val ann = app.announcer
    val saver = rememberSaver()
    val scope = rememberCoroutineScope()
    val io = remember { mutableStateOf(false) }
    LaunchedEffect(io.value) { setDock(!io.value) }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            ProjectTopBar(ps, tr("报站")) { LcdImportExportButton(io)(this) }
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).pageWidth(720.dp).padding(bottom = 120.dp)) {
                SimBar(ps, compact = true)
                Column(Modifier.padding(horizontal = 16.dp)) {
                    Group(tr("提示音")) { AnnounceSettingsContent(cfg, ps, ann, ::announceScreenUpd)(this) }
                    Group(tr("自动报站")) { AnnounceToggle(cfg, ps) }
                    Group(tr("各阶段播报内容")) {
                        // Index i is the phase (0 depart, 1 soon, 2 stop), matching saveAnnouncement's tab.
                        listOf(tr("发车") to cfg.depart, tr("到站") to cfg.soon, tr("停站") to cfg.stop).forEachIndexed { i, (lbl, segs) ->
                            val tk = Sim.tokens(p, ps.sim().copy(phase = i))
                            Text(lbl, color = c.inkMuted, style = T.label, modifier = Modifier.padding(top = 4.dp, bottom = 4.dp))
                            AnnounceTexts(ann, segs, tk, c)
                            Gap(6.dp)
                            SmallBtn(tr("保存为 WAV")) { scope.launch { saveAnnouncement(ann, segs, tk, cfg, app, saver, i) } }
                            Gap(8.dp)
                        }
                    }
                }
            }
        }
        IOSheet(ps, io.value, { io.value = false }, "announce")
    }
}

/** 报站设置的统一写回：key 相同的连续编辑合并成一步撤销，空 key 每次新开一步。 */
fun announceScreenUpd(ps: ProjectState, key: String, f: (AnnounceConfig) -> AnnounceConfig) = ps.edit(key) { it.copy(announce = f(it.announce)) }
