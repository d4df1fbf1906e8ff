/*
 * Computes where station icons and labels go, draws the whole map in layer order through a `Gfx`,
 * and hit-tests points against the same geometry, all in project coordinates. The object holds no
 * state: every call rebuilds what it needs from the `Project`. Several pieces are shared so that
 * what is drawn matches what can be hit: `iconExtent` serves `labelLayout` and `hitStation`,
 * `labelLayout` serves `draw`, `bounds` and `hitStationLabel`, and `legendRect` serves
 * `drawLegend` and `bounds`. `draw` paints areas first, then line casings, coloured lines,
 * transfers, station icons, station labels, free labels and finally the legend, so each later
 * layer covers the earlier ones.
 */
package com.dorletro.metro.render

import android.graphics.RectF
import com.dorletro.metro.model.LabelDir
import com.dorletro.metro.model.Lang
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.LineStyle
import com.dorletro.metro.model.MapArea
import com.dorletro.metro.model.MapLabel
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Station
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/** Map rendering and hit-testing in project space. */
object MapRenderer {

    /**
     * Base icon radius before scaling, for example 15 × iconSize 1.2 × iconScale 0.5 = 9.
     */
    const val BASE_R = 15f
    fun iconRadius(p: Project, st: Station): Float = BASE_R * p.style.iconSize * st.iconScale
    /** Effective icon for a station: explicit pin, else theme default by track count. */
    fun iconKey(p: Project, st: Station, lines: List<Line>): String =
        st.icon.ifBlank {
            // A station counts as an interchange when two or more lines stop at it. A non-blank
            // `st.icon` skips this whole branch, whatever the line count.
            if (lines.size >= 2) {
                // At an interchange, mode 1 keeps a numbered station icon
                // (one badge per line); otherwise use `interchangeIcon`.
                if (p.style.interchangeMode == 1 && StationIcons.isNumbered(p.style.stationIcon)) p.style.stationIcon
                else p.style.interchangeIcon
            } else p.style.stationIcon
        }

    /** Half-extents of a station's icon drawn at `dir` (project space,
     *  pre-rotation). Used for hit-testing and label placement. Per-track
     *  numbered icons fan out along the label axis, so the extent follows `dir`;
     *  other icons use [StationIcons.extent]. */
    fun iconExtent(p: Project, st: Station, lines: List<Line>, dir: LabelDir): Pair<Float, Float> {
        val r = iconRadius(p, st)
        val key = iconKey(p, st, lines)
        // This uses the same fan-out layout as `drawStation`, so the hit box and label offset
        // cover every badge in the row.
        if (lines.size >= 2 && StationIcons.isNumbered(key) && (st.icon.isBlank() || st.icon == key)) {
            // Worked example: r = 15 with 3 lines gives gap 37.5, a half-extent of 56.25 along the
            // fan axis and 18.75 across it.
            val n = lines.size; val gap = r * 2.5f
            // Any direction other than E or W fans the badges horizontally. E and W fan them
            // vertically, so the badges never run into the label.
            val horiz = (dir != LabelDir.E && dir != LabelDir.W)
            return if (horiz) gap * n / 2f to r * 1.25f else r * 1.25f to gap * n / 2f
        }
        return StationIcons.extent(key, r, lines.size, StationIcons.findCustom(key, p))
    }

    /** Resolved label direction for a station (AUTO → computed). */
    fun labelDir(p: Project, st: Station): LabelDir {
        // An explicit direction always wins. Only AUTO asks `Geo.autoLabel`.
        if (st.label != LabelDir.AUTO) return st.label
        return Geo.autoLabel(p, st.id)
    }

    /** Build the label block for one station, or null if hidden or empty. */
    fun labelLayout(p: Project, st: Station, g: Gfx? = null): LabelLayout? {
        val s = p.style
        // A null result tells `bounds`, `draw` and `hitStationLabel` to skip this station.
        if (st.hideLabel || !s.showLabels) return null
        val lines = Net.linesAt(p, st.id)
        val labelDir = labelDir(p, st)
        // The icon extent is measured along the resolved direction, so the label clears fanned
        // badges as well as single icons.
        val (iw, ih) = iconExtent(p, st, lines, labelDir)
        val gap = s.labelGap

        // text rows, in reading order
        data class R(val text: String, val font: FontSpec, val size: Float, val color: Int)
        val rows = mutableListOf<R>()
        val main = FontSpec(s.labelFont, s.labelWeight)
        val sub = FontSpec(s.subFont, s.subWeight)
        // Ruby goes above the main name and is drawn at 85% of the sub size.
        if (s.showRuby && st.name.ruby.isNotBlank())
            rows += R(st.name.ruby, sub, s.subSize * 0.85f, s.subColor.toInt())
        if (st.name.main.isNotBlank())
            rows += R(st.name.main, main, s.labelSize, s.labelColor.toInt())
        if (s.showEn && st.name.en.isNotBlank())
            rows += R(st.name.en, sub, s.subSize, s.subColor.toInt())
        // The Chinese row is left out when it repeats the main name.
        if (s.showZh && st.name.zh.isNotBlank() && st.name.zh != st.name.main)
            rows += R(st.name.zh, sub, s.subSize, s.subColor.toInt())
        if (s.showKo && st.name.ko.isNotBlank())
            rows += R(st.name.ko, sub, s.subSize, s.subColor.toInt())
        // The number row appears only when the icon does not already show numbers. Lines with no
        // number are dropped and the rest are joined with spaces, for example "M05 T12".
        if (s.showNumbers && !StationIcons.isNumbered(iconKey(p, st, lines)) && lines.isNotEmpty()) {
            val nums = lines.mapNotNull { Net.numberAt(p, it, st.id) }.joinToString(" ")
            if (nums.isNotBlank())
                rows += R(nums, FontSpec("barlow_cond", 700), s.subSize, s.subColor.toInt())
        }
        // When no row survives, no label is produced, so no empty rect reaches `bounds` or
        // hit-testing.
        if (rows.isEmpty()) return null

        // Each row is 1.16 × its font size tall. A 20 main row plus a 12 sub row gives 23.2 +
        // 13.92 = 37.12.
        val rowH = rows.map { it.size * 1.16f }
        val blockW = rows.maxOf { Measure.width(it.text, it.font, it.size) }
        val blockH = rowH.sum()

        // This gives the top-left corner of the block. Cardinal directions offset by the full icon
        // extent plus gap. Diagonals use 0.7 of the extent, roughly the 45° projection. Example
        // for E with the station at (100,100), iw 15, gap 6 and blockH 37.12: the corner is (121,
        // 81.44).
        val origin: () -> Pair<Float, Float> = when (labelDir) {
            LabelDir.E, LabelDir.AUTO -> ({ st.x + iw + gap to st.y - blockH / 2 })
            LabelDir.W -> ({ st.x - iw - gap - blockW to st.y - blockH / 2 })
            LabelDir.N -> ({ st.x - blockW / 2 to st.y - ih - gap - blockH })
            LabelDir.S -> ({ st.x - blockW / 2 to st.y + ih + gap })
            LabelDir.NE -> ({ st.x + iw * 0.7f + gap to st.y - ih * 0.7f - gap - blockH })
            LabelDir.NW -> ({ st.x - iw * 0.7f - gap - blockW to st.y - ih * 0.7f - gap - blockH })
            LabelDir.SE -> ({ st.x + iw * 0.7f + gap to st.y + ih * 0.7f + gap })
            LabelDir.SW -> ({ st.x - iw * 0.7f - gap - blockW to st.y + ih * 0.7f + gap })
        }
        val (ox, oy) = origin()
        // The per-station manual nudge is added after placement, so it moves the rect and every
        // row together.
        val bx = ox + st.labelDx; val by = oy + st.labelDy

        // align is 0 for left, 1 for centre and 2 for right. Text is anchored on the side facing
        // the station, so rows of different widths all line up against the icon.
        val align = when (labelDir) {
            LabelDir.W, LabelDir.NW, LabelDir.SW -> 2
            LabelDir.N, LabelDir.S -> 1
            else -> 0
        }
        // The anchor is the block's left edge, its centre or its right edge, to match the
        // alignment.
        val anchorX = when (align) { 1 -> bx + blockW / 2; 2 -> bx + blockW; else -> bx }

        // y walks down the block one row height at a time, starting at the nudged top.
        var y = by
        val outRows = rows.mapIndexed { i, r ->
            val rh = rowH[i]
            val asc = Measure.ascent(r.font, r.size)
            val desc = Measure.descent(r.font, r.size)
            val base = y + rh / 2 + (asc - desc) / 2   // visually center glyphs in row
            y += rh
            LabelLayout.Row(r.text, anchorX, base, r.font, r.size, r.color, align)
        }
        // The rect includes the nudge, so bounds and label hit-testing follow the moved label.
        return LabelLayout(RectF(bx, by, bx + blockW, by + blockH), outRows)
    }

    // ── bounding box ────────────────────────────────────────────────────────
    fun bounds(p: Project): RectF {
        // The box starts inverted so the first `add` sets all four edges. If nothing is added,
        // left stays greater than right.
        val r = RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)
        fun add(x: Float, y: Float) {
            r.left = min(r.left, x); r.top = min(r.top, y)
            r.right = max(r.right, x); r.bottom = max(r.bottom, y)
        }
        for (st in p.stations) {
            // Station bounds = fixed box around the station ∪ label box.
            add(st.x - 30, st.y - 30); add(st.x + 30, st.y + 30)
            labelLayout(p, st)?.rect?.let { add(it.left, it.top); add(it.right, it.bottom) }
        }
        // Off-station waypoints extend the line, so include them.
        for (l in p.lines) for (n in l.nodes) if (n.station == null) add(n.x, n.y)
        // Areas count only while the style shows them.
        if (p.style.showAreas) for (a in p.areas) for (pt in a.points) add(pt.x, pt.y)
        for (l in p.labels) {
            val lines = l.text.split('\n')
            val w = lines.maxOf { Measure.width(it, FontSpec(l.font, l.weight), l.size) }
            val x0 = when (l.align) { 1 -> l.x - w / 2; 2 -> l.x - w; else -> l.x }
            // The free-label box spans from one size above the first baseline to 0.4 size below
            // the last, lines being 1.2 size apart, and starts where the alignment puts the text.
            add(x0, l.y - l.size); add(x0 + w, l.y + l.size * 0.4f + (lines.size - 1) * l.size * 1.2f)
        }
        if (p.style.showLegend && p.lines.isNotEmpty()) {
            // Only the style flag is consulted here. `draw` also requires `o.showLegend`.
            val lg = legendRect(p); add(lg.left, lg.top); add(lg.right, lg.bottom)
        }
        // A project with nothing to measure falls back to a default 800×600 canvas.
        if (r.left > r.right) r.set(0f, 0f, 800f, 600f)
        return r
    }

    /** Legend card rect in project coordinates. Height is content-driven; width
     *  fits the longest row (at least 200). Positioned at `style.legendX/Y`.
     *  Shared by [drawLegend] and [bounds]. */
    fun legendRect(p: Project): RectF {
        val s = p.style
        // Hidden lines get no legend row. This filter matches the one in `drawLegend`.
        val vis = p.lines.filter { !it.hidden }
        val rowH = 44f
        // The title band is 1.5 × titleSize tall, the same step `drawLegend` advances.
        val titleH = if (s.title.isNotBlank()) s.titleSize * 1.5f else 0f
        val w = max(
            200f,
            vis.maxOfOrNull {
                // The row width is a 64 left inset for the swatch and text indent, plus the wider
                // of the two names, plus a 30 right pad. A 120-wide name gives 214.
                64f + max(
                    Measure.width(it.name.main, FontSpec(s.labelFont, 700), 20f),
                    Measure.width(it.name.en, FontSpec(s.subFont, 400), 12f)
                ) + 30f
            } ?: 200f
        ).let { c ->
            if (s.title.isNotBlank())
                // The card also widens to fit the title plus 40 of padding.
                max(c, Measure.width(s.title, FontSpec(s.labelFont, 900), s.titleSize) + 40f)
            else c
        }
        // Example: title size 24 gives 36, plus 3 rows × 44, plus 24 of padding, for 192.
        // `drawLegend` must use the same steps.
        val h = titleH + rowH * vis.size + 24f
        return RectF(s.legendX, s.legendY, s.legendX + w, s.legendY + h)
    }

    // ── drawing ─────────────────────────────────────────────────────────────
    fun draw(g: Gfx, p: Project, o: MapOpts = MapOpts()) {
        val s = p.style

        // 1. zone area polygons (under everything)
        if (s.showAreas && o.showAreas) {
            for (a in p.areas) {
                // An area needs at least two points to form a path.
                if (a.points.size < 2) continue
                val pts = a.points.map { P(it.x, it.y) }
                val d = if (a.smooth) Geo.smooth(pts, a.closed)
                        else Geo.rounded(pts, 0f, a.closed)
                // A closed area is filled and gets a stroke only when strokeWidth > 0. An open
                // area is drawn as a band in its fill colour, at least 6 wide.
                if (a.closed) g.path(d, a.fill.toInt(), if (a.strokeWidth > 0) a.stroke.toInt() else null, a.strokeWidth)
                else g.path(d, null, a.fill.toInt(), max(a.width, 6f))
            }
        }

        // 2. lines (casing → colored). One routed path per track, shared
        //    across both passes.
        val visible = p.lines.filter { !it.hidden }
        // Each visible line is routed once and that path is reused for both passes.
        val routed = visible.associate { it.id to Geo.linePath(p, it) }
        if (s.casing) for (l in visible) {
            // The casing is the line width plus casingWidth on each side. Every casing is drawn
            // before any coloured line, so no casing covers another line's colour.
            routed[l.id]?.let { g.path(it, null, s.casingColor.toInt(), l.width + s.casingWidth * 2, 1, 1) }
        }
        for (l in visible) {
            val d = routed[l.id] ?: continue
            // save and restore keep the dimming alpha from leaking into the next line.
            g.save()
            // While a line is highlighted, every other line fades to 22%.
            if (o.highlightLine != null && o.highlightLine != l.id) g.alpha(0.22f)
            drawLine(g, d, l, s.background.toInt())
            g.restore()
        }

        // 3. transfers
        for (t in p.transfers) {
            val a = p.station(t.a) ?: continue
            val b = p.station(t.b) ?: continue
            // The transfer radius uses the style scale only and ignores per-station iconScale.
            val r = BASE_R * s.iconSize
            if (t.walk) {
                // A walking transfer is a thin dashed stroke with short dashes and long gaps.
                g.line(a.x, a.y, b.x, b.y, s.transferColor.toInt(), r * 0.35f, 1, floatArrayOf(r * 0.1f, r * 0.7f))
            } else {
                // Other transfers are a wide stroke in the transfer colour with a narrower
                // opaque-white stroke on top (-1 as ARGB), which leaves a hollow connector.
                g.line(a.x, a.y, b.x, b.y, s.transferColor.toInt(), r * 1.6f, 1)
                g.line(a.x, a.y, b.x, b.y, -1, r * 1.0f, 1)
            }
        }

        // 4. station icons
        if (o.showIcons) for (st in p.stations) drawStation(g, p, st, o)

        // 5. labels
        if (!o.hideLabels) for (st in p.stations) {
            val ll = labelLayout(p, st) ?: continue
            // The halo width is the larger of 2 and 16% of the text size.
            for (r in ll.rows) g.text(
                r.text, r.x, r.base, r.font, r.size, r.color, r.align,
                1f, 0f, if (s.labelHalo) s.haloColor.toInt() else null,
                if (s.labelHalo) max(2f, r.size * 0.16f) else 0f
            )
        }

        // 6. free labels
        for (l in p.labels) drawLabel(g, l)

        // 7. legend
        if (s.showLegend && o.showLegend && visible.isNotEmpty()) drawLegend(g, p)
    }

    /**
     * The background box and the text share one rotation about the label anchor.
     */
    fun drawLabel(g: Gfx, l: MapLabel) {
        val f = FontSpec(l.font, l.weight)
        val lines = l.text.split('\n')
        g.save()
        if (l.rotation != 0f) g.rotate(l.rotation, l.x, l.y)
        // The top byte of the ARGB Long is the alpha. A fully transparent background draws no box.
        if (l.bg ushr 24 != 0L) {
            val w = lines.maxOf { Measure.width(it, f, l.size) }
            val x0 = when (l.align) { 1 -> l.x - w / 2; 2 -> l.x - w; else -> l.x }
            // The box runs from 1.05 size above the first baseline to 0.25 size below the last
            // baseline. Lines are stacked 1.2 size apart, with 0.4 size of padding on each side
            // and a 0.25 size corner radius.
            g.rect(x0 - l.size * 0.4f, l.y - l.size * 1.05f, x0 + w + l.size * 0.4f,
                l.y + l.size * 0.25f + (lines.size - 1) * l.size * 1.2f, l.size * 0.25f, l.bg.toInt())
        }
        lines.forEachIndexed { i, t -> g.text(t, l.x, l.y + i * l.size * 1.2f, f, l.size, l.color.toInt(), l.align) }
        g.restore()
    }

    /**
     * The second strokes use opaque white (-1) or the background colour drawn over the line
     * colour.
     */
    fun drawLine(g: Gfx, path: PathData, l: Line, bg: Int) {
        val c = l.color.toInt(); val w = l.width
        when (l.style) {
            LineStyle.SOLID -> g.path(path, null, c, w)
            // DOUBLE lays a white core at 34% of the width over the line.
            LineStyle.DOUBLE -> { g.path(path, null, c, w); g.path(path, null, -1, w * 0.34f) }
            LineStyle.DASHED -> g.path(path, null, c, w, 0, dash = floatArrayOf(w * 1.8f, w * 0.9f))
            // DOTTED uses a near-zero dash, so each dot comes from the stroke cap, with dots 1.6
            // widths apart.
            LineStyle.DOTTED -> g.path(path, null, c, w, 1, dash = floatArrayOf(0.1f, w * 1.6f))
            LineStyle.RAIL -> { g.path(path, null, c, w); g.path(path, null, -1, w * 0.56f, 0, dash = floatArrayOf(w * 2.2f, w * 2.2f)) }
            // OUTLINE paints an inner stroke in the background colour. With w = 10 the inner width
            // is 10 − 4.4 = 5.6, leaving a 2.2 border on each side. The inner width never drops
            // below 1.
            LineStyle.OUTLINE -> { g.path(path, null, c, w); g.path(path, null, bg, (w - max(3f, w * 0.44f)).coerceAtLeast(1f)) }
        }
    }

    fun drawStation(g: Gfx, p: Project, st: Station, o: MapOpts) {
        val lines = Net.linesAt(p, st.id)
        // A station no line stops at but some line passes through gets no
        // symbol, unless it has an explicit icon.
        if (lines.isEmpty() && Net.linesThrough(p, st.id).isNotEmpty() && st.icon.isBlank()) return
        val key = iconKey(p, st, lines)
        val r = iconRadius(p, st)
        // A station with no stopping line gets a grey accent.
        val accent = (lines.firstOrNull()?.color ?: 0xFF8E8E93L).toInt()
        // Contrast ink: the first line's textColor, else white.
        val ink = (lines.firstOrNull()?.textColor ?: 0xFFFFFFFFL).toInt()
        g.save()
        // Stations not on the highlighted line fade to 30%.
        if (o.highlightLine != null && lines.none { it.id == o.highlightLine }) g.alpha(0.3f)
        val dir = labelDir(p, st)
        // There is one badge per line, centred on the station. n = 3 gives offsets −gap, 0 and
        // +gap. n = 2 gives ±gap/2.
        if (lines.size >= 2 && StationIcons.isNumbered(key)) {
            val n = lines.size; val gap = r * 2.5f
            val horiz = (dir != LabelDir.E && dir != LabelDir.W)
            lines.forEachIndexed { i, l ->
                val off = (i - (n - 1) / 2f) * gap
                val sx = if (horiz) st.x + off else st.x
                val sy = if (horiz) st.y else st.y + off
                StationIcons.draw(g, key, sx, sy, r, l.color.toInt(), l.textColor.toInt(), l.code,
                    Net.numAt(p, l, st.id) ?: "", p)
            }
        } else {
            // One icon drawn at the centre, oriented toward the label.
            val tick = tickDir(dir)
            // A single icon receives the line count, the tick toward the label, the first line's
            // width (10 when there is none) and the station names.
            StationIcons.draw(g, key, st.x, st.y, r, accent, ink, lines.firstOrNull()?.code ?: "",
                lines.firstOrNull()?.let { Net.numAt(p, it, st.id) } ?: "",
                p, lines.size, tick, lines.firstOrNull()?.width ?: 10f,
                mapOf("name" to st.name.main, "en" to st.name.en))
        }
        g.restore()
    }

    /** Unit vector pointing toward the label side. */
    private fun tickDir(d: LabelDir): P = when (d) {
        LabelDir.E, LabelDir.AUTO -> P(1f, 0f)
        LabelDir.W -> P(-1f, 0f)
        LabelDir.N -> P(0f, -1f)
        LabelDir.S -> P(0f, 1f)
        // Diagonals use about 1/√2 on each axis, which keeps the vector at unit length.
        LabelDir.NE -> P(0.707f, -0.707f)
        LabelDir.NW -> P(-0.707f, -0.707f)
        LabelDir.SE -> P(0.707f, 0.707f)
        LabelDir.SW -> P(-0.707f, 0.707f)
    }

    /** Legend card, sized by [legendRect]. */
    fun drawLegend(g: Gfx, p: Project) {
        val s = p.style
        val r = legendRect(p)
        // The border keeps the label colour's RGB and swaps in alpha 0x26.
        val ink = s.labelColor and 0x00FFFFFFL or 0x26000000L // low-alpha tint
        g.rect(r.left, r.top, r.right, r.bottom, 18f, s.background.toInt(), ink.toInt(), 1.5f)
        // The 18 top pad, the title step and the 44 row step must match `legendRect`, or the
        // content will overflow the card.
        var y = r.top + 18f
        if (s.title.isNotBlank()) {
            g.text(s.title, r.left + 20f, y + s.titleSize * 0.95f, FontSpec(s.labelFont, 900), s.titleSize, s.titleColor.toInt())
            y += s.titleSize * 1.5f
        }
        for (l in p.lines.filter { !it.hidden }) {
            val cy = y + 22f
            g.line(r.left + 20f, cy, r.left + 58f, cy, l.color.toInt(), 8f, 1)
            StationIcons.lineBadge(g, r.left + 39f, cy, 13f, l.color.toInt(), l.textColor.toInt(), l.code)
            g.text(l.name.main, r.left + 72f, cy + 2f, FontSpec(s.labelFont, 700), 20f, s.labelColor.toInt())
            if (l.name.en.isNotBlank())
                g.text(l.name.en, r.left + 72f, cy + 18f, FontSpec(s.subFont, 400), 12f, s.subColor.toInt())
            y += 44f
        }
    }

    // ── hit testing (project space) ──────────────────────
    fun hitStation(p: Project, x: Float, y: Float, tol: Float): Station? {
        // Each icon is treated as a box grown by tol. Among the hits, the smallest Manhattan
        // distance to the centre wins, and ties keep the earlier station.
        var best: Station? = null; var bd = Float.MAX_VALUE
        for (st in p.stations) {
            val lines = Net.linesAt(p, st.id)
            val (ex, ey) = iconExtent(p, st, lines, labelDir(p, st))
            val dx = kotlin.math.abs(x - st.x); val dy = kotlin.math.abs(y - st.y)
            if (dx <= ex + tol && dy <= ey + tol) { val d = dx + dy; if (d < bd) { bd = d; best = st } }
        }
        return best
    }
    /** First station whose label rect, grown by [tol], contains (x, y). */
    fun hitStationLabel(p: Project, x: Float, y: Float, tol: Float): Station? {
        for (st in p.stations) {
            // This returns the first match in list order, not the nearest one.
            val r = labelLayout(p, st)?.rect ?: continue
            if (RectF(r.left - tol, r.top - tol, r.right + tol, r.bottom + tol).contains(x, y))
                return st
        }
        return null
    }
    fun hitLine(p: Project, x: Float, y: Float, tol: Float): Pair<Line, Int>? {
        var best: Pair<Line, Int>? = null; var bd = Float.MAX_VALUE
        // Test against the routed, offset path as drawn.
        for (l in p.lines.filter { !it.hidden }) {
            // Distance is measured to the offset polyline as drawn, and a hit also returns its
            // segment index.
            val pts = Geo.offset(Geo.routed(p, l), l.offset, l.loop)
            val (d, seg) = Geo.distToPolyline(x, y, pts)
            // A hit must fall within half the line width plus tol. The closest line wins.
            if (d < l.width / 2f + tol && d < bd) { bd = d; best = l to seg }
        }
        return best
    }
    fun hitLabel(p: Project, x: Float, y: Float, tol: Float): MapLabel? {
        // The list is scanned in reverse, so the label drawn last, which is on top, wins.
        for (l in p.labels.asReversed()) {
            val lines = l.text.split('\n')
            val f = FontSpec(l.font, l.weight)
            val w = lines.maxOf { Measure.width(it, f, l.size) }
            val x0 = when (l.align) { 1 -> l.x - w / 2; 2 -> l.x - w; else -> l.x }
            // This box has no side padding and extends 0.3 size below the last baseline.
            val box = RectF(x0 - tol, l.y - l.size - tol, x0 + w + tol, l.y + l.size * 0.3f + (lines.size - 1) * l.size * 1.2f + tol)
            // The tap is turned back by the label's rotation about its anchor, so the box is
            // tested where the label is drawn.
            val a = Math.toRadians(-l.rotation.toDouble()); val dx = x - l.x; val dy = y - l.y
            if (box.contains(l.x + (dx * cos(a) - dy * sin(a)).toFloat(), l.y + (dx * sin(a) + dy * cos(a)).toFloat())) return l
        }
        return null
    }
    fun hitArea(p: Project, x: Float, y: Float): MapArea? {
        for (a in p.areas.asReversed()) {
            // Fewer than three points cannot enclose anything.
            if (a.points.size < 3) continue
            // point-in-polygon
            var inside = false; var j = a.points.size - 1
            for (i in a.points.indices) {
                val pi = a.points[i]; val pj = a.points[j]
                // This is the even-odd ray crossing test. The y-straddle check guarantees pj.y ≠
                // pi.y, so the division is never by zero.
                if ((pi.y > y) != (pj.y > y) && x < (pj.x - pi.x) * (y - pi.y) / (pj.y - pi.y) + pi.x) inside = !inside
                j = i
            }
            if (inside) return a
        }
        return null
    }

    /** First off-station waypoint within [tol] of (x, y), as (line, node index).
     *  Nodes bound to a station are skipped; stations are handled by [hitStation]. */
    fun hitWaypoint(p: Project, x: Float, y: Float, tol: Float): Pair<Line, Int>? {
        // Hidden lines are included. The first waypoint inside the square tolerance wins.
        for (l in p.lines) for ((i, n) in l.nodes.withIndex()) {
            if (n.station == null && kotlin.math.abs(n.x - x) < tol && kotlin.math.abs(n.y - y) < tol)
                return l to i
        }
        return null
    }

    fun langName(st: Station, lang: Lang): String = st.name.or(lang)
}
