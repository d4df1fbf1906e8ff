/*
 * Summary of one project: identity, name, update time, station and line counts, and colours.
 */
package com.dorletro.metro.data

data class ProjectMeta(val id: String, val name: String, val updatedAt: Long, val stations: Int, val lines: Int, val colors: List<Long>)
