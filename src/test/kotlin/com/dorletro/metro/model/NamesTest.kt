/*
 * Checks how names follow display and speech languages. ZhConv holds a global table loaded from
 * gzipped tab-separated text. The first test loads a small table and always reloads an empty one
 * in finally, so later tests run without conversions. gz builds that gzipped input from a string.
 */
package com.dorletro.metro.model

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

class NamesTest {
    private val p = Defaults.sample("t")                                  // the sim stands before 青葉台
    private fun gz(s: String) = ByteArrayOutputStream().also { o -> GZIPOutputStream(o).use { it.write(s.toByteArray()) } }.toByteArray()

    @Test fun tokensFollowEachDisplayLanguage() {
        val next = { l: String -> Sim.tokens(p, p.sim, DisplayLang.of(l)).getValue("next") }
        // Traditional Chinese is converted from the Simplified name through the loaded table.
        ZhConv.load(gz("C\t叶\t葉\nC\t发\t發\nP\t头发\t頭髮\n"))
        try {
            assertEquals(listOf("青葉台", "青叶台", "青葉台", "青葉台"), listOf("ja", "zh", "tw", "en").map(next))
            // The phrase 头发 is converted as a whole, and the lone 发 is converted by its character
            // row.
            assertEquals("頭髮發", ZhConv.s2tw("头发发"))
        } finally { ZhConv.load(gz("")) }
        assertEquals("青叶台", next("tw"))                                 // with no table the Simplified name stands
    }

    @Test fun fallbacksAndSpeechLanguages() {
        val n = Names("中央", en = "Chuo", tw = "")
        // or falls back to the main name when a language is missing; typed gives the stored value
        // even when it is empty; with sets one language's name.
        assertEquals(listOf("中央", "Chuo", "", "中央"), listOf(n.or(Lang.KO), n.or(Lang.EN), n.typed(Lang.TW), n.with(Lang.TW, "中央").tw))
        val tk = Sim.tokens(p, p.sim, DisplayLang.JA)
        // forLang swaps the token values into the given language.
        assertEquals("아오바다이", Sim.forLang(tk, Lang.KO)["next"])
        assertEquals(listOf("青叶台", "Aobadai", "青葉台"),
            listOf("zh-CN", "en-GB", "ja-JP").map { Sim.forSpeech(tk, it)["next"] })
        // A speech locale with no matching language returns the tokens unchanged.
        assertEquals(tk, Sim.forSpeech(tk, "fr-FR"))
    }
}
