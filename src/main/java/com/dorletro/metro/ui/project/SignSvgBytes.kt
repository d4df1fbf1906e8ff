/*
 * Returns the project's stored copy of sign d as vector SVG bytes.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.SignDesign

/** 贴纸矢量 SVG 字节 */
internal suspend fun signSvgBytes(ps: ProjectState, d: SignDesign): ByteArray {
    // first throws NoSuchElementException when no sign has d's id.
    val s = ps.p.signs.first { it.id == d.id }
    return Repo.signSvg(ps.p, s)
}
