/*
 * Serializable announcement settings; every field has a default, so decoding tolerates missing
 * keys, and depart, soon and stop hold AnnSeg lists.
 */
package com.dorletro.metro.model

import kotlinx.serialization.Serializable

@Serializable
data class AnnounceConfig(
    val chime: Int = 1,
    val chimeVolume: Float = 0.6f,
    val auto: Boolean = true,
    val rate: Float = 1.0f,
    val pitch: Float = 1.0f,
    val depart: List<AnnSeg> = emptyList(),
    val soon: List<AnnSeg> = emptyList(),
    val stop: List<AnnSeg> = emptyList()
)
