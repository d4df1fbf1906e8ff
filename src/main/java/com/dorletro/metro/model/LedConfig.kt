/*
 * Holds an immutable, kotlinx-serializable set of display settings; when decoding, any field
 * missing from the input takes its default here.
 */
package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/**
 * bg and bezel are Long because literals such as 0xFF0B0B0C exceed Int's maximum.
 */
@Serializable
data class LedConfig(
    val rows: Int = 16, val cols: Int = 144,
    val dot: Int = 0, val gap: Float = 0.22f, val glow: Float = 0.55f, val offAlpha: Float = 0.10f, val palette: Int = 0,
    val font: String = "unifont", val weight: Int = 400, val threshold: Float = 0.5f, val bg: Long = 0xFF0B0B0C, val bezel: Long = 0xFF1E1F22,
    val speed: Float = 36f, val vOffset: Int = 0, val messages: List<LedMsg> = emptyList(),
    val pixelPerfect: Boolean = true,
)
