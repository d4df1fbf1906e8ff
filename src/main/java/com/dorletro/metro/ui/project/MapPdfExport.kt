/*
 * Returns a suspend producer that renders the project map to PDF bytes when invoked.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.data.Repo

internal fun mapPdfExport(ps: ProjectState): suspend () -> ByteArray = { Repo.mapPdf(ps.p) }
