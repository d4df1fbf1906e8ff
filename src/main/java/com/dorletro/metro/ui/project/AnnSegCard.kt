/*
 * Renders one collapsible card for editing a single announcement segment of a phase. Every edit
 * goes through `upd` with a key and a function that rebuilds the phase's segment list, finding the
 * segment by `id`. Text and slider fields pass a key built from a letter plus the segment id, so a
 * run of edits to one field is one undo step; switches, choices and removal pass an empty key.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.AnnSeg
import com.dorletro.metro.model.Sim
import com.dorletro.metro.model.Tpl
import com.dorletro.metro.model.Vars
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Switch
import com.dorletro.metro.ui.components.FoldCard
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr
import kotlin.math.roundToInt

@Composable
internal fun AnnSegCard(
    i: Int, s: AnnSeg, tk: Map<String, String>, open: Boolean, toggle: () -> Unit,
    upd: (key: String, f: (List<AnnSeg>) -> List<AnnSeg>) -> Unit,
) {
    val c = B3.c
    // Applies f to this segment inside the phase's list.
    fun updSeg(key: String, f: (AnnSeg) -> AnnSeg) = upd(key) { l -> l.map { x -> if (x.id == s.id) f(x) else x } }
    // The summary and the picker show the text as it will be spoken, filled in this segment's language.
    val spoken = Sim.forSpeech(tk, s.lang)
    val filled = Tpl.fill(s.text, spoken).trim()
    FoldCard(
        "${i + 1} · ${speechLangName(s.lang)}", filled.ifBlank { tr("（空）") }, open, toggle,
        header = { B3Switch(s.on) { v -> updSeg("") { x -> x.copy(on = v) } } },
        content = {
            Text(tr("语言"), color = c.inkMuted, style = T.label); Gap(4.dp)
            // The tags the defaults and the speech samples use.
            OptionGrid(Vars.speechSamples.keys.map { it to speechLangName(it) }, s.lang, columns = 4) { v -> updSeg("") { x -> x.copy(lang = v) } }
            Gap(8.dp)
            VarField(s.text, { v -> updSeg("t" + s.id) { x -> x.copy(text = v) } }, VarCtx(spoken, false, s.lang))
            SliderRow(tr("段后停顿（毫秒）"), s.pauseMs.toFloat(), 0f..3000f, 50f) { v -> updSeg("p" + s.id) { x -> x.copy(pauseMs = v.roundToInt()) } }
            SliderRow(tr("语速"), s.rate, 0.5f..2f, 0.05f) { v -> updSeg("r" + s.id) { x -> x.copy(rate = v) } }
            SliderRow(tr("音调"), s.pitch, 0.5f..2f, 0.05f) { v -> updSeg("h" + s.id) { x -> x.copy(pitch = v) } }
            SmallBtn(tr("删除")) { upd("") { l -> l.filter { it.id != s.id } } }
        }
    )
}
