package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/**
 * Text label on the map canvas. Text, font, weight, size, colors and rotation
 * are editable.
 */
@Serializable
data class MapLabel(
    val id: String = newId(),
    val x: Float = 0f,
    val y: Float = 0f,
    val text: String = "",
    val font: String = "lksans",
    val weight: Int = 700,
    val size: Float = 28f,
    val color: Long = 0xFF222222,
    val bg: Long = 0x00000000,
    val rotation: Float = 0f,
    val align: Int = 0,
)
