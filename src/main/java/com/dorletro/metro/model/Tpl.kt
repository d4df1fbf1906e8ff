/*
 * Fills templates in two passes, dropping or unwrapping optional blocks first and then
 * substituting the remaining keys.
 */
package com.dorletro.metro.model

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Fills a text template.
 * - `{key}` slots are replaced from [tk];
 * - `[[optional block]]` is kept only when every `{key}` it contains is non-blank, otherwise dropped.
 */
object Tpl {
    private val opt = Regex("\\[\\[(.*?)]]", RegexOption.DOT_MATCHES_ALL)
    private val key = Regex("\\{([a-z_]+)\\}")

    fun fill(t: String, tk: Map<String, String>): String {
        val noOpts = opt.replace(t) { m ->
            val inner = m.groupValues[1]
            // A key absent from the map counts as blank, and a block with no keys is always kept.
            if (key.findAll(inner).any { (tk[it.groupValues[1]] ?: "").isBlank() }) "" else inner
        }
        // Keys missing from the map stay as their literal {key} text.
        return key.replace(noOpts) { m -> tk[m.groupValues[1]] ?: m.value }
    }
}
