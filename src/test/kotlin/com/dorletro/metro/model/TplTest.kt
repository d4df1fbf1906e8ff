/*
 * Checks Tpl.fill, which replaces {key} tokens and keeps a [[...]] block only when its tokens have
 * values. It also checks Signs, which builds sign designs from named templates and derives their
 * tokens from the sign's station and line.
 */
package com.dorletro.metro.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TplTest {
    private val p = Defaults.sample("t")

    @Test fun fillsLedSampleFromSimTokens() {
        val t = Vars.ledSamples.getValue("ja")[2]                         // まもなく {next}[[ 乗換 <o>{transfer}</>]]
        assertEquals("まもなく 青葉台 乗換 <o>環状線</>", Tpl.fill(t, Sim.tokens(p, p.sim, DisplayLang.JA)))
        // At index 0 the transfer token is empty, so the whole optional block is dropped.
        assertEquals("まもなく 西浜", Tpl.fill(t, Sim.tokens(p, p.sim.copy(index = 0), DisplayLang.JA)))
    }

    @Test fun optionalBlocksAndUnknownKeys() {
        // A block whose only token is blank (a single space) is dropped, while an unknown key
        // outside a block is left as written.
        assertEquals("A {nope} B", Tpl.fill("A {nope}[[ x{next}\n]] B", mapOf("next" to " ")))
        // A block with no tokens is always kept, and only its brackets are removed.
        assertEquals("fixed", Tpl.fill("[[fixed]]", emptyMap()))
    }

    @Test fun sampleSignsAreFilledFromTheirStationAndLine() {
        val jr = p.signs.first()
        val tk = Signs.tokens(p, jr)
        assertEquals("jr_board", jr.kind)
        assertEquals(listOf("ちゅうおう", "中央", "Chuo", "青葉台", "星ヶ丘", "Aobadai", "Hoshigaoka"),
            jr.elements.filter { it.kind == ElKind.TEXT }.map { Tpl.fill(it.text, tk) })
        assertEquals(listOf("03", "S", "東港", "港線、空港線", "Harbor Line and Airport Line", "LK City"),
            listOf("num", "code", "dest", "transfer", "transfer_en", "city_en").map { tk[it] })
    }

    @Test fun signsOnALoopAndUnknownTemplates() {
        val loop = p.lines.first { it.loop }
        val st = loop.nodes.first().station!!                              // 北口
        val d = Signs.make("pillar", p, st, loop.id)
        val tk = Signs.tokens(p, d)
        // On the loop, the destination is the station half way round.
        assertEquals(listOf("北口", "青葉台", "学園前", "南浜"), listOf("name", "prev", "next", "dest").map { tk[it] })
        val other = Signs.make("nope", p, st, "")
        // An unknown template name falls back to the first template.
        assertEquals(Signs.templates.first().key, other.kind)
        assertEquals("L", Signs.tokens(p, other)["code"])                 // no line given: the first line stopping there
        // Every call to make gives new element ids, so two signs never share an element.
        assertTrue(d.elements.none { e -> Signs.make("pillar", p, st, loop.id).elements.any { it.id == e.id } })
    }
}
