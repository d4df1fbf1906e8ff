/*
 * Builds edited copies of a metro map Project and never changes the one passed in. The creation
 * helpers choose a fresh colour, code or name, append the new item, and return it with the updated
 * project so the caller can select it. The upd helpers map every element whose id matches through
 * a transform, and the node operations all go through updLine. removeStation also clears that
 * station's id from line nodes, transfers and signs.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.model.Line
import com.dorletro.metro.model.LineNode
import com.dorletro.metro.model.MapArea
import com.dorletro.metro.model.MapLabel
import com.dorletro.metro.model.Names
import com.dorletro.metro.model.Palette
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Station
import com.dorletro.metro.ui.tr

object MapOps {

    /** 新颜色 = 调色板中第一个未被占用的 */
    fun nextColor(p: Project): Long {
        val used = p.lines.map { it.color }.toSet()
        val rail = Palette.rail.map { it.second.toLong() }
        // Takes the first palette colour that no line uses and that is not one of the three
        // excluded values. If all are taken, it cycles by line count: with 8 palette entries and
        // 10 lines it picks index 2.
        return rail.firstOrNull { it != 0xFFFFFFFFL && it != 0xFFFFCC66L && it != 0xFF3A1C40L && it !in used }
            ?: Palette.rail[p.lines.size % Palette.rail.size].second.toLong()
    }

    /** 新编号：A,B,C... 跳过已用 */
    fun nextCode(p: Project): String {
        val used = p.lines.map { it.code }.toSet()
        // Gives the first single letter not already used as a line code; with A and C taken it
        // returns B.
        for (c in 'A'..'Z') { val s = c.toString(); if (s !in used) return s }
        return "X"
    }

    fun newLine(p: Project): Pair<Project, Line> {
        // The number in the default name is the line count plus one and is not checked against
        // existing names, unlike in newStation.
        val l = Line(name = Names(tr("新线路 {0}", p.lines.size + 1), "", "New Line ${p.lines.size + 1}"),
            code = nextCode(p), color = nextColor(p))
        return p.copy(lines = p.lines + l) to l
    }

    /** 在 (x,y) 处新建一座车站 */
    fun newStation(p: Project, x: Float, y: Float): Pair<Project, Station> {
        // Starts at the station count plus one and steps up until the translated main name is
        // free. With 3 stations where one is already named for 4, this gives 5, and the English
        // name uses the same n.
        var n = p.stations.size + 1
        // 防重名
        while (p.stations.any { it.name.main == tr("新站 {0}", n) }) n++
        val s = Station(x = x, y = y, name = Names(tr("新站 {0}", n), "", "Station $n"))
        return p.copy(stations = p.stations + s) to s
    }

    /**
     * If no id matches, the result equals the input; every element with a matching id is
     * transformed.
     */
    fun updStation(p: Project, id: String, f: (Station) -> Station): Project =
        p.copy(stations = p.stations.map { if (it.id == id) f(it) else it })

    fun updLine(p: Project, id: String, f: (Line) -> Line): Project =
        p.copy(lines = p.lines.map { if (it.id == id) f(it) else it })

    fun updLabel(p: Project, id: String, f: (MapLabel) -> MapLabel): Project =
        p.copy(labels = p.labels.map { if (it.id == id) f(it) else it })

    fun updArea(p: Project, id: String, f: (MapArea) -> MapArea): Project =
        p.copy(areas = p.areas.map { if (it.id == id) f(it) else it })

    /** 删除站点：同时从所有线路剥离、清理相关换乘与站牌引用 */
    fun removeStation(p: Project, id: String): Project {
        val stations = p.stations.filter { it.id != id }
        // Drops every node that points at the station, including repeat visits within one line.
        val lines = p.lines.map { l -> l.copy(nodes = l.nodes.filter { it.station != id }) }
        val transfers = p.transfers.filter { it.a != id && it.b != id }
        // Signs are kept, but their station reference is set to an empty string instead of
        // removing the sign.
        val signs = p.signs.map { if (it.station == id) it.copy(station = "") else it }
        return p.copy(stations = stations, lines = lines, transfers = transfers, signs = signs)
    }

    /** 把站点追加到线路末尾 */
    fun appendNode(p: Project, lineId: String, n: LineNode): Project =
        updLine(p, lineId) { it.copy(nodes = it.nodes + n) }

    /** 在线路中间插入节点 */
    fun insertNode(p: Project, lineId: String, idx: Int, n: LineNode): Project =
        updLine(p, lineId) { l ->
            val nodes = l.nodes.toMutableList()
            // Clamps the index so a negative value inserts at the front and a large one appends;
            // with 3 nodes, idx 7 inserts at 3.
            nodes.add(idx.coerceIn(0, nodes.size), n)
            l.copy(nodes = nodes)
        }

    /** 从线路中删除某个节点（索引） */
    fun removeNode(p: Project, lineId: String, idx: Int): Project =
        updLine(p, lineId) { l -> l.copy(nodes = l.nodes.filterIndexed { i, _ -> i != idx }) }

    /** 把线路上的拐点变成新站：在拐点位置建站，并让该节点指向它 */
    fun convertNodeToStation(p: Project, lineId: String, idx: Int): Project {
        val n = p.line(lineId)?.nodes?.getOrNull(idx) ?: return p
        // newStation returns the project with the station added, so updLine works on np, not p.
        val (np, st) = newStation(p, n.x, n.y)
        return updLine(np, lineId) { ln -> ln.copy(nodes = ln.nodes.mapIndexed { k, x -> if (k == idx) x.copy(station = st.id) else x }) }
    }
}
