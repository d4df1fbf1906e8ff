/*
 * Serializable text segment with language, rate, pitch, pause length and on flag, each given a
 * default.
 */
package com.dorletro.metro.model

import kotlinx.serialization.Serializable

@Serializable
data class AnnSeg(
    val id: String = newId(),
    val lang: String = "ja-JP",
    val text: String = "",
    val rate: Float = 1.0f,
    val pitch: Float = 1.0f,
    val pauseMs: Int = 350,
    val on: Boolean = true,
)
