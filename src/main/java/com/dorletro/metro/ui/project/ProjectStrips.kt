/*
 * Builds a project's strip as PNG or SVG bytes from its p.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.data.Repo

fun projectStripPng(ps: ProjectState): ByteArray = Repo.png(Repo.stripPng(ps.p, 2f))

fun projectStripSvg(ps: ProjectState): ByteArray = Repo.stripSvg(ps.p)
