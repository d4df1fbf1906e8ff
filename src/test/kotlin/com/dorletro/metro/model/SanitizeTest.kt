/*
 * Tests Migrate.project as a repair step. Non-finite and out-of-range numbers are clamped or
 * replaced, an unsafe project id is replaced, and missing LCD languages are added; running it a
 * second time changes nothing. It also checks that new projects already pass unchanged, that
 * parseNum trims and clamps, and that Sanitize.projectId treats long ids.
 */
package com.dorletro.metro.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SanitizeTest {
    @Test fun migrateRepairsADamagedProject() {
        // The id holds dots and slashes, so it must be replaced with one that fits the allowed
        // pattern.
        val bad = Project(id = "../../evil",
            stations = listOf(Station(id = "s", x = Float.NaN, y = 5e6f, iconScale = 0f, doorSide = 7)),
            lines = listOf(Line(width = Float.POSITIVE_INFINITY, numberDigits = 99, nodes = listOf(LineNode("s", minutes = -5)))),
            lcd = LcdConfig(langs = listOf(LangSlot(Lang.EN, true, 50))),
            signs = listOf(SignDesign(w = Float.NaN, elements = listOf(Element(opacity = Float.NaN, size = 0f)))))
        val p = Migrate.project(bad)
        assertNotEquals(bad.id, p.id)
        assertTrue(p.id.matches(Regex("[A-Za-z0-9_-]{1,64}")))
        // NaN x becomes 0, y is clamped to 1e6, iconScale is raised to 0.05 and doorSide 7 is
        // lowered to 2.
        assertEquals(Station(id = "s", x = 0f, y = 1e6f, iconScale = 0.05f, doorSide = 2), p.stations[0])
        val l = p.lines[0]
        // The infinite width becomes 12, the digits are capped at 6 and the negative minutes are
        // raised to 0.
        assertEquals(listOf(12f, 6f, 0f), listOf(l.width, l.numberDigits.toFloat(), l.nodes[0].minutes.toFloat()))
        // The typed slot is kept (ms raised to 100); the missing languages are appended switched off.
        assertEquals(listOf(LangSlot(Lang.EN, true, 100)) + (Lang.entries - Lang.EN).map { LangSlot(it, false, 2200) }, p.lcd.langs)
        val e = p.signs[0].elements[0]
        // The NaN sign width becomes 1200, the NaN opacity becomes 1 and size 0 is raised to 0.5.
        assertEquals(listOf(1200f, 1f, 0.5f), listOf(p.signs[0].w, e.opacity, e.size))
        // The repair is idempotent, because the repaired project passes through unchanged.
        assertEquals(p, Migrate.project(p))
    }

    @Test fun newProjectsAlreadyPassTheLoadChecks() {
        for (p in listOf(Defaults.blank("b"), Defaults.sample("s"))) assertEquals(p, Migrate.project(p))
    }

    @Test fun parseNumAndIds() {
        assertEquals(12.5f, parseNum(" 12.5 "))
        // Without bounds, parseNum caps at 100000.
        assertEquals(100000f, parseNum("250000"))
        // With explicit bounds, -5 is clamped to the lower bound of 0.
        assertEquals(0f, parseNum("-5", 0f, 10f))
        assertNull(parseNum("NaN")); assertNull(parseNum("abc"))
        assertEquals("ok_id-1", Sanitize.projectId("ok_id-1"))
        // An id of 65 characters is over the limit, so it is replaced.
        assertNotEquals("a".repeat(65), Sanitize.projectId("a".repeat(65)))
    }
}
