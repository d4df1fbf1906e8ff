/*
 * Tests Net's queries on the sample project: stops and station numbers on the airport line, lines
 * that stop at or pass a station, transfers, neighbours and number formatting. The helpers look up
 * stations by main name and lines by code, so the assertions read in the sample's own names.
 */
package com.dorletro.metro.model

import org.junit.Assert.assertEquals
import org.junit.Test

class NetTest {
    private val p = Defaults.sample("t")
    private fun st(n: String) = p.stations.first { it.name.main == n }.id
    private fun ln(code: String) = p.lines.first { it.code == code }
    private fun names(ls: List<Line>) = ls.map { it.name.main }

    @Test fun stopsTransfersAndNumbers() {
        val air = ln("A")
        // 旭町 is passed by the rapid: it keeps its number but is no stop.
        assertEquals(listOf("中央" to "A01", "新港" to "A03", "空港" to "A04"),
            Net.stops(p, air).map { it.station.name.main to it.full })
        assertEquals("A02", Net.numberAt(p, air, st("旭町")))
        // numAt gives the number without the line code, whereas numberAt includes it.
        assertEquals("03", Net.numAt(p, air, st("新港")))
        assertEquals(listOf("環状線"), names(Net.linesAt(p, st("旭町"))))
        // linesAt lists only the lines that stop at a station, while linesThrough also lists lines
        // that pass without stopping.
        assertEquals(listOf("環状線", "空港線"), names(Net.linesThrough(p, st("旭町"))))
        // The line whose id is given is left out of the transfers.
        assertEquals(listOf("港線", "空港線"), names(Net.transfersAt(p, st("中央"), ln("S").id)))
        assertEquals(listOf("青葉台", "学園前"), Net.neighbors(p, ln("L"), st("北口")).toList().map { it?.station?.name?.main })
        // At the end of a line the missing neighbour is null.
        assertEquals(null to "青葉台", Net.neighbors(p, ln("S"), st("西浜")).let { it.first to it.second?.station?.name?.main })
    }

    @Test fun walkingLinksAddLinesAndHiddenLinesDropOut() {
        val q = p.copy(transfers = listOf(TransferLink(a = st("東港"), b = st("新港"))),
            lines = p.lines.map { if (it.code == "H") it.copy(hidden = true) else it })
        // The walking link to 新港 adds the airport line as a transfer at 東港.
        assertEquals(listOf("空港線"), names(Net.transfersAt(q, st("東港"), ln("S").id)))
        // With line H hidden, 中央 lists only the airport line.
        assertEquals(listOf("空港線"), names(Net.transfersAt(q, st("中央"), ln("S").id)))
        // A typed number wins over the counted one; the prefix is added once.
        val l = Line(code = "K", numberStart = 10, numberStep = 2, numberDigits = 3, nodes = listOf(LineNode(), LineNode(number = "K99")))
        // The counted number starts at 10 and is padded to 3 digits, giving "010"; the typed "K99"
        // is used as it stands.
        assertEquals(listOf("010", "K99"), listOf(Net.numberOf(l, 0, l.nodes[0]), Net.numberOf(l, 1, l.nodes[1])))
        // "K99" already begins with the code K, so no second prefix is added.
        assertEquals("K99", Net.fullNumber(l, "K99"))
    }
}
