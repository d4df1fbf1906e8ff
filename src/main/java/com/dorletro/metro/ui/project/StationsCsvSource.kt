/*
 * Invoking this object suspends and returns the current project's stations as CSV bytes.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.data.Repo

// Supplies the stations of the project as CSV bytes
internal class StationsCsvSource(private val ps: ProjectState) {
        suspend operator fun invoke(): ByteArray = Repo.stationsCsv(ps.p)
    }
