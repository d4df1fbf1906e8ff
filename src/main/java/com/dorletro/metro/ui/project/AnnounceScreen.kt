/*
 * Builds the announcement screen: the compact sim bar (which station the texts speak about), the
 * chime settings with a preview, the auto-announce switch, and for each phase the text it will
 * speak, a card per segment to edit it, and buttons that add a segment and save that announcement
 * as a WAV file. Edits go through announceScreenUpd; import and export of the settings go through
 * IOSheet.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.AnnSeg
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
    // The id of the one segment card that is open, if any.
    var openSeg by remember { mutableStateOf<String?>(null) }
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
                            segs.forEachIndexed { j, s ->
                                key(s.id) {
                                    AnnSegCard(j, s, tk, openSeg == s.id, { openSeg = if (openSeg == s.id) null else s.id }) { k, f -> announcePhaseUpd(ps, i, k, f) }
                                }
                            }
                            Gap(6.dp)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // A new segment opens its card at once.
                                SmallBtn(tr("添加段落")) { val s = AnnSeg(); announcePhaseUpd(ps, i, "") { it + s }; openSeg = s.id }
                                SmallBtn(tr("保存为 WAV")) { scope.launch { saveAnnouncement(ann, segs, tk, cfg, app, saver, i) } }
                            }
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

/** 第 phase 阶段（0 发车 / 1 到站 / 2 停站）段落表的写回，经 announceScreenUpd。 */
fun announcePhaseUpd(ps: ProjectState, phase: Int, key: String, f: (List<AnnSeg>) -> List<AnnSeg>) = announceScreenUpd(ps, key) {
    when (phase) { Sim.DEPART -> it.copy(depart = f(it.depart)); Sim.SOON -> it.copy(soon = f(it.soon)); else -> it.copy(stop = f(it.stop)) }
}
