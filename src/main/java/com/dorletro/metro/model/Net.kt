/*
 * Derives station numbers, neighbouring stops and transfer options from a Project's lines through
 * read-only queries. allStations is the base step: it resolves each line node to a station, gives
 * it a running ordinal and formats its number through numberOf and fullNumber. stops, numberAt,
 * numAt and neighbors all start from that list. Every lookup by station id takes the first match,
 * so a station listed twice on one line is only found at its earlier position.
 */
package com.dorletro.metro.model

/**
 * 换乘 / 站编号 / 邻站查询的网络拓扑层
 * 所有函数都是对 Project 的纯查询，不修改任何状态
 */
object Net {

    /** 给 line 上 ordinal 位置的车站算站编号（若 node.number 非空就用它） */
    fun numberOf(line: Line, ordinal: Int, node: LineNode): String {
        if (node.number.isNotBlank()) return node.number
        // Example: numberStart 1, step 2, ordinal 3 gives 7, and with numberDigits 2 that becomes
        // "07". Negative results are raised to 0, and the digit count is clamped to 1..4.
        val v = line.numberStart + ordinal * line.numberStep
        return v.coerceAtLeast(0).toString().padStart(line.numberDigits.coerceIn(1, 4), '0')
    }
    /** 完整展示号：加线路代码前缀（若开启且尚未带前缀） */
    fun fullNumber(line: Line, num: String): String =
        if (line.numberPrefix && line.code.isNotBlank() && !num.startsWith(line.code)) line.code + num else num

    /** 线路上全部站点（含不停靠），带序号与站编号 */
    fun allStations(p: Project, line: Line): List<Stop> {
        val out = ArrayList<Stop>()
        var ord = 0
        line.nodes.forEachIndexed { i, n ->
            val s = p.station(n.station) ?: return@forEachIndexed
            val num = numberOf(line, ord, n)
            out += Stop(s, n, i, num, fullNumber(line, num))
            ord++
        }
        return out
    }
    /** 线路上的可停靠站（跳过 skip），按序或逆序 */
    fun stops(p: Project, line: Line, reverse: Boolean = false): List<Stop> {
        // Skip nodes are removed only after numbering, so they still use up a number in the
        // sequence.
        val s = allStations(p, line).filter { !it.node.skip }
        return if (reverse) s.reversed() else s
    }

    /** 查某站在某线的站编号（若不在线上返回 null） */
    fun numberAt(p: Project, line: Line, stationId: String): String? =
        allStations(p, line).firstOrNull { it.station.id == stationId }?.full
    fun numAt(p: Project, line: Line, stationId: String): String? =
        allStations(p, line).firstOrNull { it.station.id == stationId }?.num

    /** 某站停靠的所有线（不含隐藏线） */
    fun linesAt(p: Project, stationId: String): List<Line> =
        p.lines.filter { !it.hidden && it.nodes.any { n -> n.station == stationId && !n.skip } }

    /** 某站所有线（含不停靠） */
    fun linesThrough(p: Project, stationId: String): List<Line> =
        p.lines.filter { it.nodes.any { n -> n.station == stationId } }

    /** 换乘候选：同站所有其他线 + 显式换乘的邻站 */
    fun transfersAt(p: Project, stationId: String, except: String?): List<Line> {
        // The set removes lines reached both at the station and through a transfer, and keeps them
        // in first-seen order.
        val ids = LinkedHashSet<String>()
        linesAt(p, stationId).forEach { if (it.id != except) ids += it.id }
        p.transfers.forEach { t ->
            val other = when { stationId == t.a -> t.b; stationId == t.b -> t.a; else -> null }
            if (other != null) linesAt(p, other).forEach { if (it.id != except) ids += it.id }
        }
        return ids.mapNotNull { p.line(it) }
    }

    /** 当前车站在 line 上的上一/下一停靠站（环线循环） */
    fun neighbors(p: Project, line: Line, stationId: String): Pair<Stop?, Stop?> {
        val s = stops(p, line)
        val i = s.indexOfFirst { it.station.id == stationId }
        if (i < 0) return null to null
        // The loop wrap needs more than two stops; with two stops, both prev and next would be the
        // same station.
        val prev = if (i > 0) s[i - 1] else if (line.loop && s.size > 2) s.last() else null
        val next = if (i < s.size - 1) s[i + 1] else if (line.loop && s.size > 2) s.first() else null
        return prev to next
    }

}
