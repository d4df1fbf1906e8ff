/*
 * Steps the simulator along the sample project's Sakura line and its loop, checking the phase,
 * index and direction at each step and the tokens shown for them. In these runs Sim.step moves
 * DEPART, then SOON, then STOP, then the next station's DEPART. At a terminus it turns the train
 * back, on a loop it wraps, and a backward step holds at the start of a line. tk renders the
 * Japanese tokens for a given state.
 */
package com.dorletro.metro.model

import org.junit.Assert.assertEquals
import org.junit.Test

class SimTest {
    private val p = Defaults.sample("t")
    private val loop = p.lines.first { it.loop }
    private fun tk(s: SimSettings) = Sim.tokens(p, s, DisplayLang.JA)

    @Test fun runAlongTheSakuraLine() {
        var s = p.sim                                     // Sakura line, index 1, DEPART
        assertEquals(listOf("青葉台", "西浜", "東港", "S02", "3", "環状線", "左"),
            tk(s).let { listOf(it["next"], it["cur"], it["dest"], it["next_no"], it["min"], it["transfer"], it["door"]) })
        s = Sim.step(p, s); assertEquals(Sim.SOON, s.phase)
        s = Sim.step(p, s); assertEquals(Sim.STOP, s.phase)
        assertEquals("青葉台", tk(s)["cur"])
        s = Sim.step(p, s)
        // After STOP at index 1 the train departs from index 2.
        assertEquals(SimSettings(line = s.line, index = 2, phase = Sim.DEPART), s)
        assertEquals("港線、空港線", tk(s)["transfer"])
        assertEquals("Harbor Line and Airport Line", tk(s)["transfer_en"])

        // Index 4 in STOP is the terminus, where the terminal tokens are filled.
        s = Sim.jump(s, 4, Sim.STOP)
        assertEquals(listOf("東港", "終点", "This is the last stop. Thank you for riding with us."),
            tk(s).let { listOf(it["next"], it["terminal"], it["terminal_msg_en"]) })
        assertEquals("종점", Sim.forSpeech(tk(s), "ko-KR")["terminal"])
        // Past the terminus the train turns back; the door sides swap with the direction.
        s = Sim.step(p, s)
        // Past the terminus the state sets reverse and starts again in DEPART at index 1.
        assertEquals(SimSettings(line = s.line, reverse = true, index = 1, phase = Sim.DEPART), s)
        assertEquals(listOf("星ヶ丘", "右", ""), tk(s).let { listOf(it["next"], it["door"], it["terminal"]) })
    }

    @Test fun stepWrapsOnLoopsAndHoldsAtLineStart() {
        val l = SimSettings(line = loop.id, index = 7, phase = Sim.STOP)
        assertEquals(l.copy(index = 0, phase = Sim.DEPART), Sim.step(p, l))
        // Stepping backward from index 0 DEPART on the loop wraps round to index 7 STOP.
        assertEquals(l, Sim.step(p, l.copy(index = 0, phase = Sim.DEPART), -1))
        assertEquals("南浜", tk(l.copy(index = 0))["dest"])           // half way round the loop
        // On the loop an index of -1 is clamped to 7, the last position.
        assertEquals(7, Sim.clampIndex(p, l.copy(index = -1)))

        val start = p.sim.copy(index = 0, phase = Sim.STOP)
        // At the start of a line that is not a loop, a backward step leaves the state unchanged.
        assertEquals(start, Sim.step(p, start, -1))
        // An index of 99 is clamped to 4, the Sakura line's last position.
        assertEquals(4, Sim.clampIndex(p, p.sim.copy(index = 99)))
        val unknown = SimSettings(line = "nope", index = 3)
        // A state whose line does not exist is returned unchanged, and it yields no tokens.
        assertEquals(unknown, Sim.step(p, unknown))
        assertEquals(emptyMap<String, String>(), Sim.tokens(Project(), unknown))
    }
}
