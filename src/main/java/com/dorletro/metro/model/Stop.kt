package com.dorletro.metro.model

/** One physical stop of a line. */
data class Stop(
    val station: Station,
    val node: LineNode,
    val nodeIndex: Int,
    val num: String, val full: String,
)
