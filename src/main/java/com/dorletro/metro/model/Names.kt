/*
 * Holds a serializable set of names, one field per Lang, each defaulting to empty; get reads one
 * language, typed skips the Taiwanese fallback, or falls back to main, and with returns an updated
 * copy.
 */
package com.dorletro.metro.model

import kotlinx.serialization.Serializable

@Serializable
data class Names(
    val main: String = "",
    val ruby: String = "",
    val en: String = "",
    val zh: String = "",
    val ko: String = "",
    val tw: String = "",
) {
    // A blank Taiwanese name falls back to the converted simplified Chinese one.
    fun get(lang: Lang): String = when (lang) {
        Lang.MAIN -> main
        Lang.RUBY -> ruby
        Lang.EN -> en
        Lang.ZH -> zh
        Lang.KO -> ko
        Lang.TW -> tw.ifBlank { ZhConv.s2tw(zh) }
    }
    // The value as entered, without the Taiwanese fallback.
    fun typed(lang: Lang): String = if (lang == Lang.TW) tw else get(lang)
    /**
     * Whenever get returns a blank value for the language, main is returned instead.
     */
    fun or(lang: Lang): String = get(lang).ifBlank { main }
    /**
     * Returns a new copy with only the one field replaced, leaving this instance unchanged.
     */
    fun with(lang: Lang, v: String): Names = when (lang) {
        Lang.MAIN -> copy(main = v)
        Lang.RUBY -> copy(ruby = v)
        Lang.EN -> copy(en = v)
        Lang.ZH -> copy(zh = v)
        Lang.KO -> copy(ko = v)
        Lang.TW -> copy(tw = v)
    }
}
