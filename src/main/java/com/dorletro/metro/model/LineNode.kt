/*
 * One node along a metro line, tied either to a station or to a free canvas point, with the travel
 * time to the next node.
 */
package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so serialized input may leave out any of them.
 */
@Serializable
data class LineNode(
    val station: String? = null, // stationId of junction/endpoint, null for plain segment node
    val x: Float = 0f,           // canvas x for plain segment nodes
    val y: Float = 0f,           // canvas y for plain segment nodes
    val number: String = "",     // per-line station number, e.g. "IS06"
    val skip: Boolean = false,   // express line: passed but not a stop
    val minutes: Int = 2,        // minutes from this node to the next
    val bend: Int = 0,           // corner turn-off (0 = no bend)
)
