/*
 * Renders announcement segments to WAV and passes the bytes to the saver as audio/wav, showing a
 * toast instead when rendering returns null.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.audio.Announcer
import com.dorletro.metro.model.AnnSeg
import com.dorletro.metro.model.AnnounceConfig
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.tr

/** 渲染 WAV 并交给系统导出。*/
internal suspend fun announceSave(
    ann: Announcer, s: List<AnnSeg>, t: Map<String, String>,
    cf: AnnounceConfig, app: AppState, saver: Saver,
) {
    val wav = ann.renderWav(s, t, cf)
    // The file name uses the next entry of t, empty when absent.
    if (wav == null) app.toast(tr("合成失败：请检查语音数据")) else saver.save(tr("报站-{0}.wav", t["next"] ?: ""), "audio/wav") { wav }
}
