/*
 * Checks that ColorRef turns the "@line" and "@on" references and 3-, 6- and 8-digit hex strings
 * into ARGB Longs. It also checks hex output with and without alpha, the choice of a dark or light
 * contrast colour, and that anything else parses to null.
 */
package com.dorletro.metro.model

import org.junit.Assert.assertEquals
import org.junit.Test

class ColorRefTest {
    private val line = 0xFFE85298L
    private val on = 0xFFFFFFFFL

    @Test fun resolvesReferencesAndHex() {
        assertEquals(listOf(line, on, 0xFFFF8800L, 0xFF336699L, 0x80336699L),
            listOf("@line", "@on", "#F80", "#336699", "#80336699").map { ColorRef.parse(it, line, on) })
        assertEquals("#80336699", ColorRef.toHex(0x80336699L))
        // rgbHex drops the alpha byte, whereas toHex keeps it.
        assertEquals("#336699", ColorRef.rgbHex(0x80336699L))
        // Yellow is given near-black text and dark blue is given white.
        assertEquals(listOf(0xFF1A1A1AL, 0xFFFFFFFFL), listOf(0xFFFFD400L, 0xFF0E2A47L).map { ColorRef.contrastOn(it) })
    }

    @Test fun unknownOrBrokenReferencesGiveNull() {
        // Unknown references, an empty string, a colour name, five hex digits and non-hex digits
        // all give null.
        assertEquals(List(6) { null }, listOf("@none", "", "red", "@bogus", "#12345", "#GGHHII").map { ColorRef.parse(it, line, on) })
    }
}
