/*
 * Renders chime settings as a grid of chime choices, a volume slider and a preview button. Edits
 * pass through the upd callback, which transforms the config with copy and writes it back for ps;
 * the preview plays the cfg given at construction.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorletro.metro.audio.Announcer
import com.dorletro.metro.audio.Chime
import com.dorletro.metro.model.AnnounceConfig
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.SliderRow
import com.dorletro.metro.ui.components.SmallBtn

/** 提示音列表 + 音量滑块 + 试听行。*/
internal class AnnounceSettingsContent(
    private val cfg: AnnounceConfig,
    private val ps: ProjectState,
    private val ann: Announcer,
    // 按键名对配置做变换并写回
    private val upd: (ProjectState, String, (AnnounceConfig) -> AnnounceConfig) -> Unit,
) {
    @Composable
    operator fun invoke(group: ColumnScope) {
        // Pairs each label with its index, and that index is the value stored in chime.
        val labels = Chime.labels.mapIndexed { i, l -> i to l }
        val onChime = remember(ps) { { v: Int -> upd(ps, "") { it.copy(chime = v) } } }
        OptionGrid(labels, cfg.chime, 3, onChime)
        val onVolume = remember(ps) { { v: Float -> upd(ps, "cv") { it.copy(chimeVolume = v) } } }
        SliderRow(tr("音量"), cfg.chimeVolume, 0f..1f, 0.05f, onChange = onVolume)
        // Keyed on cfg so the preview plays the current chime and volume, not stale ones.
        val onPlay = remember(ann, cfg) {
            { ann.playChime(cfg.chime, cfg.chimeVolume) }
        }
        SmallBtn(tr("试听提示音"), onClick = onPlay)
    }
}
