/*
 * Wraps ledScreenUpd as a function value bound to one ProjectState, forwarding the key and the
 * transform unchanged.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.model.LedConfig

internal class LedUpdater(
  private val ps: ProjectState,
) : (String, (LedConfig) -> LedConfig) -> Unit {
  override fun invoke(p1: String, p2: (LedConfig) -> LedConfig) {
    ledScreenUpd(ps, p1, p2)
  }
}
