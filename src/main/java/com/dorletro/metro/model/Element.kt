/*
 * Holds one drawable element's kind, geometry, colours, text settings and flags as an immutable
 * serializable record; every field has a default, so a bare Element() is a 40 by 40 RECT at the
 * origin.
 */
package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/**
 * Defaults let kotlinx.serialization decode input that omits fields, and the id default runs
 * newId() again for each construction or decode that lacks an id.
 */
@Serializable
data class Element(
    val id: String = newId(),
    val kind: ElKind = ElKind.RECT,
    val x: Float = 0f,
    val y: Float = 0f,
    val w: Float = 40f,
    val h: Float = 40f,
    val radius: Float = 0f,
    val fill: String = "#FFFFFFFF",
    val stroke: String = "@none",
    val strokeWidth: Float = 0f,
    val points: List<Pt> = emptyList(),
    val text: String = "",
    val font: String = "lksans",
    val weight: Int = 700,
    val size: Float = 20f,
    val align: Int = 1,
    val vAlign: Int = 1,
    val vertical: Boolean = false,
    val fit: Boolean = true,
    val rotation: Float = 0f,
    val spacing: Float = 0f,
    val ref: String = "",
    val opacity: Float = 1f,
    val locked: Boolean = false,
    val name: String = "",
)
