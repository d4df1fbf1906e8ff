/*
 * Connects the audio renderer to the file saver for a single announcement export, and runs inside
 * a coroutine.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.audio.Announcer
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.tr

/**
 * Renders the announcement to WAV and hands it to the saver, named after the
 * next station and the announcement kind; shows a toast if rendering fails.
 */
internal suspend fun saveAnnouncement(ann: Announcer, s: List<com.dorletro.metro.model.AnnSeg>, t: Map<String, String>, cf: com.dorletro.metro.model.AnnounceConfig, app: AppState, saver: Saver, tab: Int) {
    val wav = ann.renderWav(s, t, cf)
    // A null render stops here, so the saver never receives an empty file.
    if (wav == null) {
        app.toast(tr("合成失败：请检查语音数据"))
        return
    }
    val next = t["next"] ?: ""
    // tab must be 0, 1 or 2 (departure, arrival, stop); any other value throws on this index.
    val kind = listOf(tr("发车"), tr("到站"), tr("停站"))[tab]
    saver.save(tr("报站-{0}-{1}.wav", next, kind), "audio/wav") { wav }
}
