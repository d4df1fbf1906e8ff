/*
 * Sign templates and the tokens a sign's text is filled with. make copies a template's size,
 * background and elements into a new SignDesign bound to one station and line; tokens reads that
 * binding back into {key} values (station names, number, line, neighbours, terminal, transfers,
 * city) for Tpl and Elements.
 */
package com.dorletro.metro.model

/** 站内贴纸模板 + 贴纸文字变量 */
object Signs {
    /** elements is a function so every make gets elements with fresh ids. */
    class Template(val key: String, val label: String, val w: Float, val h: Float, val bg: String, val elements: () -> List<Element>)

    private const val INK = "#FF231F20"

    private fun text(t: String, x: Float, y: Float, w: Float, h: Float, size: Float, fill: String = INK,
                     align: Int = 1, weight: Int = 700, vertical: Boolean = false) =
        Element(kind = ElKind.TEXT, x = x, y = y, w = w, h = h, text = t, size = size, fill = fill,
            align = align, weight = weight, vertical = vertical)

    // BADGE draws the station number badge of the sign's line ("@line"), in the style named by text.
    private fun badge(style: String, x: Float, y: Float, s: Float) =
        Element(kind = ElKind.BADGE, x = x, y = y, w = s, h = s, text = style, ref = "@line")

    val templates: List<Template> = listOf(
        Template("jr_board", "站名标 · JR", 1200f, 400f, "#FFFFFFFF") { listOf(
            badge("b:jr", 60f, 80f, 120f),
            text("{ruby}", 200f, 36f, 800f, 44f, 30f, weight = 400),
            text("{name}", 200f, 80f, 800f, 120f, 110f, weight = 900),
            text("{en}", 200f, 200f, 800f, 48f, 38f, weight = 400),
            Element(kind = ElKind.RECT, x = 0f, y = 262f, w = 1200f, h = 58f, fill = "@line"),
            text("{prev}", 40f, 262f, 500f, 58f, 34f, "@on", align = 0),
            text("{next}", 660f, 262f, 500f, 58f, 34f, "@on", align = 2),
            text("{prev_en}", 40f, 326f, 500f, 40f, 26f, align = 0, weight = 400),
            text("{next_en}", 660f, 326f, 500f, 40f, 26f, align = 2, weight = 400),
        ) },
        Template("metro_board", "站名标 · 地铁", 1200f, 360f, "#FFFFFFFF") { listOf(
            Element(kind = ElKind.RECT, x = 0f, y = 0f, w = 1200f, h = 24f, fill = "@line"),
            badge("b:metro", 50f, 80f, 180f),
            text("{name}", 270f, 64f, 880f, 120f, 100f, align = 0, weight = 900),
            text("{en}", 270f, 184f, 880f, 52f, 40f, align = 0, weight = 400),
            text("[[{transfer} / {transfer_en}]]", 270f, 262f, 880f, 44f, 28f, "#FF5E5A5C", align = 0, weight = 400),
        ) },
        Template("transfer", "换乘指引", 1000f, 240f, INK) { listOf(
            Element(kind = ElKind.RECT, x = 0f, y = 0f, w = 24f, h = 240f, fill = "@line"),
            text("乗換 Transfer", 60f, 24f, 600f, 50f, 36f, "#FFFFFFFF", align = 0, weight = 400),
            text("{transfer}", 60f, 86f, 760f, 80f, 60f, "#FFFFFFFF", align = 0, weight = 900),
            text("{transfer_en}", 60f, 170f, 760f, 44f, 30f, "#FFFFFFFF", align = 0, weight = 400),
            Element(kind = ElKind.ARROW, x = 840f, y = 80f, w = 120f, h = 80f, fill = "#FFFFD400"),
        ) },
        Template("exit", "出口标识", 800f, 240f, "#FFFFD400") { listOf(
            text("出口", 40f, 30f, 440f, 110f, 100f, align = 0, weight = 900),
            text("Exit", 40f, 150f, 440f, 60f, 48f, align = 0),
            Element(kind = ElKind.ARROW, x = 560f, y = 60f, w = 200f, h = 120f, fill = INK),
        ) },
        Template("pillar", "柱贴", 320f, 1200f, "@line") { listOf(
            badge("b:metro", 70f, 40f, 180f),
            text("{name}", 60f, 260f, 200f, 700f, 150f, "@on", weight = 900, vertical = true),
            text("{en}", 20f, 1000f, 280f, 60f, 36f, "@on", weight = 400),
        ) },
    )

    /** 从模板生成贴纸；未知 key 用第一个模板 */
    fun make(key: String, p: Project, stationId: String, lineId: String): SignDesign {
        val t = templates.firstOrNull { it.key == key } ?: templates.first()
        val name = listOfNotNull(p.station(stationId)?.name?.main?.ifBlank { null }, t.label).joinToString(" · ")
        return SignDesign(name = name, kind = t.key, w = t.w, h = t.h, bg = t.bg,
            station = stationId, line = lineId, elements = t.elements())
    }

    /**
     * The sign's line is its own, else the first line stopping at its station, as in Repo.drawSign.
     * Base keys hold the main name; _en/_zh/_tw fall back to it when blank. prev and next follow
     * the line's order (wrapping on a loop); dest is the last stop, or on a loop the stop half way
     * round.
     */
    fun tokens(p: Project, d: SignDesign): Map<String, String> {
        val m = HashMap<String, String>()
        fun put(k: String, n: Names?) {
            m[k] = n?.main.orEmpty()
            m[k + "_en"] = n?.or(Lang.EN).orEmpty()
            m[k + "_zh"] = n?.or(Lang.ZH).orEmpty()
            m[k + "_tw"] = n?.or(Lang.TW).orEmpty()
        }
        val st = p.station(d.station)
        val line = p.line(d.line) ?: st?.let { Net.linesAt(p, it.id).firstOrNull() }
        m["name"] = st?.name?.main.orEmpty()
        m["ruby"] = st?.name?.ruby.orEmpty()
        m["en"] = st?.name?.or(Lang.EN).orEmpty()
        m["zh"] = st?.name?.or(Lang.ZH).orEmpty()
        m["tw"] = st?.name?.or(Lang.TW).orEmpty()
        m["ko"] = st?.name?.or(Lang.KO).orEmpty()
        put("city", p.city)
        put("line", line?.name)
        m["code"] = line?.code.orEmpty()
        m["num"] = if (line != null && st != null) Net.numAt(p, line, st.id).orEmpty() else ""
        val stops = if (line != null) Net.stops(p, line) else emptyList()
        val i = stops.indexOfFirst { it.station.id == d.station }
        val (prev, next) = if (line != null && st != null) Net.neighbors(p, line, st.id) else null to null
        put("prev", prev?.station?.name)
        put("next", next?.station?.name)
        val dest = if (line?.loop != true) stops.lastOrNull() else if (i >= 0) stops[(i + stops.size / 2) % stops.size] else null
        put("dest", dest?.station?.name)
        val tr = if (st != null) Net.transfersAt(p, st.id, line?.id) else emptyList()
        m["transfer"] = Sim.joinList(tr.map { it.name.main }, Lang.MAIN)
        m["transfer_en"] = Sim.joinList(tr.map { it.name.or(Lang.EN) }, Lang.EN)
        m["transfer_zh"] = Sim.joinList(tr.map { it.name.or(Lang.ZH) }, Lang.ZH)
        m["transfer_tw"] = Sim.joinList(tr.map { it.name.or(Lang.TW) }, Lang.TW)
        return m
    }
}
