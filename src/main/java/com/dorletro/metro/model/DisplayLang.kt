/*
 * Maps a stored key to the language to read and the data JSON suffix.
 */
package com.dorletro.metro.model

/**
 * 表示言語。読む言語は [primary]、データJSONの表示位置サフィックスは [suffix]。
 * 未知のキーは [of] で JA にフォールバックする。
 */
enum class DisplayLang(val key: String, val primary: Lang, val suffix: String) {
    JA("ja", Lang.MAIN, "_ja"),
    ZH("zh", Lang.ZH, "_zh"),
    TW("tw", Lang.TW, "_tw");

    companion object {
        /**
         * A null or unmatched key, such as "en", yields JA.
         */
        fun of(key: String?): DisplayLang = entries.firstOrNull { it.key == key } ?: JA
    }
}
