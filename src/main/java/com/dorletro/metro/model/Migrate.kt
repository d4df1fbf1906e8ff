/*
 * Upgrades a loaded project by passing it through Sanitize.project, then appending a new slot for
 * each Lang entry its lcd settings lack.
 */
package com.dorletro.metro.model

/**
 * Migration for project files. Each rule only adds what is missing.
 */
object Migrate {

    fun project(p0: Project): Project {
        val p = Sanitize.project(p0)
        // Add languages missing from the project without overwriting existing slots.
        val missingLangs = Lang.entries.filter { lang -> p.lcd.langs.none { it.lang == lang } }
        // Returns the sanitized project unchanged when every language already has a slot.
        if (missingLangs.isEmpty()) return p
        return p.copy(lcd = p.lcd.copy(langs = p.lcd.langs + missingLangs.map {
            LangSlot(it, false, 2200)
        }))
    }
}
