/*
 * Carries line, on, tokens, an optional project and a station id together.
 */
package com.dorletro.metro.render

import com.dorletro.metro.model.Project

class ElCtx(val line: Long, val on: Long, val tokens: Map<String, String>,
            val project: Project?, val stationId: String?)
