/*
 * Wraps ledScreenUpd as a function value bound to one ProjectState, forwarding the key and the
 * transform unchanged.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.model.LedConfig

internal class LedUpdater(
  private val ps: ProjectState,
) : (String, (LedConfig) -> LedConfig) -> Unit {
  override fun invoke(key: String, transform: (LedConfig) -> LedConfig) {
    ledScreenUpd(ps, key, transform)
  }
}
