package com.dorletro.metro.ui.project

import com.dorletro.metro.data.Repo

/** Suspending producer of the exported project bytes. */
internal fun exportProjectBytes(ps: ProjectState): suspend () -> ByteArray = { Repo.exportProject(ps.p) }
