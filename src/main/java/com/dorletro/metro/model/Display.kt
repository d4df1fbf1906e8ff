/*
 * Holds the current display language, shared across the whole process.
 */
package com.dorletro.metro.model

/** 表示言語のプロセス共有置き場。 */
object Display {
    /**
     * Volatile makes each write visible to other threads.
     */
    @Volatile
    var lang: DisplayLang = DisplayLang.JA
}
