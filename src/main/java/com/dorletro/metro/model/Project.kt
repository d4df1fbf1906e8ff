/*
 * Holds a whole metro map project as one kotlinx-serializable value, with stations, lines,
 * transfers, map parts, display, sign and announcement settings; every field has a default, so
 * input that omits fields still decodes, and two helpers resolve ids to entries.
 */
package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/** 프로젝트 — 익스포트/임포트되는 단위 */
@Serializable
data class Project(
    val id: String = newId(),
    val name: String = "",
    val createdAt: Long = now(),
    val updatedAt: Long = now(),
    val city: Names = Names(),
    val stations: List<Station> = emptyList(),
    val lines: List<Line> = emptyList(),
    val transfers: List<TransferLink> = emptyList(),
    val labels: List<MapLabel> = emptyList(),
    val areas: List<MapArea> = emptyList(),
    val style: MapStyle = MapStyle(),
    val strip: StripConfig = StripConfig(),
    val lcd: LcdConfig = LcdConfig(),
    val led: LedConfig = LedConfig(),
    val signs: List<SignDesign> = emptyList(),
    val announce: AnnounceConfig = AnnounceConfig(),
    val icons: List<CustomIcon> = emptyList(),
    val sim: SimSettings = SimSettings(),
    val format: Int = 1,
) {
    /**
     * Scans stations in order, so with duplicate ids the first wins; a null id or no match returns
     * null.
     */
    fun station(id: String?) = if (id != null) stations.firstOrNull { it.id == id } else null
    /**
     * Same lookup over lines: first match by id, null for a null or unknown id.
     */
    fun line(id: String?) = if (id != null) lines.firstOrNull { it.id == id } else null
}
