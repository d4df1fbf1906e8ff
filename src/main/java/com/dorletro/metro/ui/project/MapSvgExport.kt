/*
 * Returns a suspend producer that renders the project map to SVG bytes when invoked.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.data.Repo

internal fun mapSvgExport(ps: ProjectState): suspend () -> ByteArray = { Repo.mapSvg(ps.p) }
