package com.dorletro.metro.render

/** Rendering toggles for drawing the map. */
data class MapOpts(
    val background: Boolean = true,
    val highlightLine: String? = null,
    val hideLabels: Boolean = false,
    val showIcons: Boolean = true,
    val showAreas: Boolean = true,
    val showLegend: Boolean = true,
)
