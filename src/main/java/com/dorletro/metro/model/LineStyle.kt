/*
 * Lists the stroke styles a metro line can be drawn with, serializable by name.
 */
package com.dorletro.metro.model

import kotlinx.serialization.Serializable

@Serializable
enum class LineStyle {
    SOLID,     // single solid stroke
    DOUBLE,    // parallel band (two close lines)
    DASHED,    // dashes
    DOTTED,    // dots
    RAIL,      // two parallel strokes
    OUTLINE,   // outlined stroke
}
