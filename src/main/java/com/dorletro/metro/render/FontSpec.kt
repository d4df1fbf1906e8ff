package com.dorletro.metro.render

/** A font in a renderer-neutral form. */
data class FontSpec(
    val key: String = "lksans",
    val weight: Int = 400,
)
