/*
 * Describes one sign as serializable data: its size, background, radius, station and line text,
 * elements and grid value.
 */
package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates missing fields.
 */
@Serializable
data class SignDesign(
    val id: String = newId(),
    val name: String = "",
    val kind: String = "custom",
    val w: Float = 1200f,
    val h: Float = 400f,
    val bg: String = "#FFFFFFFF",
    val radius: Float = 0f,
    val station: String = "",
    val line: String = "",
    val elements: List<Element> = emptyList(),
    val grid: Float = 10f
)
