package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/**
 * In-app drawn park/ground polygon (editor tool): filled and optionally stroked.
 * Optional `name` is the area's label.
 */
@Serializable
data class MapArea(
    val id: String = newId(),
    val name: String = "",
    val points: List<Pt> = emptyList(),
    val fill: Long = 0xFFCFE8F5,
    /** 0 = no stroke. */
    val stroke: Long = 0,
    val strokeWidth: Float = 0f,
    /** Smoothed curve vs straight polygon. */
    val smooth: Boolean = true,
    /** true = filled polygon, false = open poly-line. */
    val closed: Boolean = true,
    /** > 0 = the points are a centreline widened into a band of this width. */
    val width: Float = 0f,
)
