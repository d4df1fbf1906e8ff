/*
 * Forwards each key and config transform, with the held ProjectState, to lcdScreenUpd unchanged.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.model.LcdConfig

class LcdContentUpdater(
    private val ps: ProjectState,
) : (String, (LcdConfig) -> LcdConfig) -> Unit {
    override fun invoke(key: String, transform: (LcdConfig) -> LcdConfig) = lcdScreenUpd(ps, key, transform)
}
