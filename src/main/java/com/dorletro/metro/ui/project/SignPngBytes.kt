/*
 * Draws the project's stored copy of sign d at scale 2 and returns it as PNG bytes.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.SignDesign

/** 贴纸 PNG（×2）字节 */
internal suspend fun signPngBytes(ps: ProjectState, d: SignDesign): ByteArray {
    // first throws NoSuchElementException when no sign has d's id.
    val s = ps.p.signs.first { it.id == d.id }
    return Repo.png(Repo.signPng(ps.p, s, 2f))
}
