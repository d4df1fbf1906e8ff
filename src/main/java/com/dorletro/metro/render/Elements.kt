/*
 * Renders model elements onto a Gfx target: drawAll paints the list in order, so later elements
 * cover earlier ones, and draw chooses the drawing by element kind. Each element is wrapped in
 * save/restore, so its opacity and rotation end with it. Color strings are resolved through
 * ColorRef against the context's line and on-line colors. Text is filled with context tokens and
 * laid out either as aligned horizontal lines or as a vertical one-glyph-per-row column, and icons
 * and badges are handed to StationIcons.
 */
package com.dorletro.metro.render

import com.dorletro.metro.model.ColorRef
import com.dorletro.metro.model.ElKind
import com.dorletro.metro.model.Element
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Tpl

/**
 * Draws a list of [Element]s into a [Gfx] target.
 */
object Elements {

    /** Resolve a color reference to an ARGB int, or null. */
    fun color(ref: String, ctx: ElCtx): Int? = ColorRef.parse(ref, ctx.line, ctx.on)?.toInt()

    fun drawAll(g: Gfx, els: List<Element>, ctx: ElCtx) {
        for (el in els) draw(g, el, ctx)
    }

    /**
     * The save here and the restore at the end bracket the alpha and rotation set below, so they
     * reach only this element.
     */
    fun draw(g: Gfx, e: Element, ctx: ElCtx) {
        g.save()
        if (e.opacity < 1f) g.alpha(e.opacity.coerceIn(0f, 1f))
        val cx = e.x + e.w / 2f
        val cy = e.y + e.h / 2f
        // LINE and POLY are left out here because their own branches apply the same rotation about
        // the box center.
        if (e.rotation != 0f && e.kind != ElKind.LINE && e.kind != ElKind.POLY) g.rotate(e.rotation, cx, cy)

        // Either color may be null when ColorRef cannot parse the reference, and the drawing calls
        // receive that null as-is.
        val fill = color(e.fill, ctx)
        val stroke = color(e.stroke, ctx)
        val sw = e.strokeWidth

        when (e.kind) {
            ElKind.RECT -> g.rect(e.x, e.y, e.x + e.w, e.y + e.h, e.radius, fill, stroke, sw)

            ElKind.ELLIPSE -> g.oval(e.x, e.y, e.x + e.w, e.y + e.h, fill, stroke, sw)

            // The corner radius is half the shorter side, so a 80×20 box gets radius 10 and fully
            // rounded ends.
            ElKind.CAPSULE -> g.rect(e.x, e.y, e.x + e.w, e.y + e.h, e.w.coerceAtMost(e.h) / 2f, fill, stroke, sw)

            ElKind.LINE -> {
                // Two or more stored points form the polyline; otherwise a horizontal
                // line runs across the box at its vertical center.
                if (e.rotation != 0f) g.rotate(e.rotation, cx, cy)
                val pts = if (e.points.size >= 2) e.points.map { (e.x + it.x) to (e.y + it.y) }
                          else listOf(e.x to cy, (e.x + e.w) to cy)
                // The stroke falls back to the fill color and then to a fixed color, and the width
                // is raised to at least 1. The last argument is 1 when radius is positive,
                // otherwise 0.
                g.path(PathData.poly(pts, closed = false), null, stroke ?: fill ?: 0xFF231F20.toInt(),
                    sw.coerceAtLeast(1f), if (e.radius > 0f) 1 else 0)
            }

            // With fewer than two points the POLY element draws nothing.
            ElKind.POLY -> if (e.points.size >= 2) {
                if (e.rotation != 0f) g.rotate(e.rotation, cx, cy)
                val poly = e.points.map { (e.x + it.x) to (e.y + it.y) }
                g.path(PathData.poly(poly, closed = true), fill, stroke, sw, join = if (e.radius > 0f) 1 else 0)
            }

            ElKind.ARROW -> {
                // pointed arrow: unit-square shaft + head, scaled into the bbox
                val s = listOf(
                    0.00f to 0.36f, 0.52f to 0.36f, 0.52f to 0.10f, 1.00f to 0.50f,
                    0.52f to 0.90f, 0.52f to 0.64f, 0.00f to 0.64f,
                )
                // Unit-square points are scaled into the box: in a 100×40 box at the origin the
                // tip (1.0, 0.5) lands at (100, 20).
                val pts = s.map { (px, py) -> (e.x + px * e.w) to (e.y + py * e.h) }
                g.path(PathData.poly(pts, closed = true), fill, stroke, sw, join = 0)
            }

            ElKind.TEXT -> drawText(g, e, Tpl.fill(e.text, ctx.tokens), fill ?: 0xFF231F20.toInt(), stroke, sw)

            ElKind.ICON -> {
                // For a 40×50 box: 40 / 2 / 1.25 = 16.
                val r = minOf(e.w, e.h) / 2f / 1.25f          // glyph scale ~0.8 of the box
                val ref = e.ref.ifBlank { "b:ring" }
                StationIcons.draw(
                    g, ref, cx, cy, r,
                    lineColor = ctx.line.toInt(), onColor = ctx.on.toInt(),
                    code = (ctx.tokens["code"] as? String).orEmpty(),
                    num = (ctx.tokens["num"] as? String).orEmpty(),
                    p = ctx.project,
                )
            }

            ElKind.BADGE -> {
                // Station badge: the line comes from e.ref, else from the "_line" token or
                // the project line whose color is ctx.line; code and number fall back to
                // the tokens when no line (or station) is known.
                val p = ctx.project
                // A ref that is blank or "@line" uses the "_line" token first, then the first
                // project line whose color equals ctx.line.
                val line = if (e.ref != "@line" && e.ref.isNotBlank()) p?.line(e.ref)
                    else p?.line(ctx.tokens["_line"] as? String) ?: p?.lines?.firstOrNull { it.color == ctx.line }
                val lineColorInt = (line?.color ?: ctx.line).toInt()
                val textColorInt = (line?.textColor ?: ctx.on).toInt()
                val code = line?.code ?: (ctx.tokens["code"] as? String).orEmpty()
                // The number comes from Net.numAt only when line, project and station id are all
                // known. A null result becomes an empty string.
                val num = if (line != null && p != null && ctx.stationId != null)
                    Net.numAt(p, line, ctx.stationId) ?: ""
                else (ctx.tokens["num"] as? String).orEmpty()
                // Multiplying by 1.2 below cancels this division, so the badge radius is half the
                // shorter side: a 48-wide box gives 24.
                val r = minOf(e.w, e.h) / 2f / 1.2f
                val preset = e.text.ifBlank { "b:metro" }
                when (preset) {
                    "b:jr" -> StationIcons.jrBadge(g, cx, cy, r * 1.2f, lineColorInt, code, num)
                    "b:filled" -> StationIcons.filledBadge(g, cx, cy, r * 1.2f, lineColorInt, textColorInt, code, num)
                    "b:line" -> StationIcons.lineBadge(g, cx, cy, minOf(e.w, e.h) / 2f, lineColorInt, textColorInt, code)
                    else -> StationIcons.metroBadge(g, cx, cy, r * 1.2f, lineColorInt, code, num)
                }
            }
        }
        g.restore()
    }

    // ── text: alignment and fit ─────────────────────────────────────────

    fun drawText(g: Gfx, e: Element, text: String, color: Int, halo: Int?, haloW: Float) {
        // Blank text draws nothing, including any halo.
        if (text.isBlank()) return
        val f = FontSpec(e.font, e.weight)
        if (e.vertical) return drawVertical(g, e, text, f, color)

        val lines = text.split('\n')
        val lh = e.size * 1.18f
        val total = lh * lines.size
        val ascent = g.ascent(f, e.size)
        val descent = g.descent(f, e.size)
        // vAlign 0 is top, 2 is bottom, anything else centers. At size 20, two lines give lh 23.6
        // and total 47.2, so a 60-high box starts at y + 6.4.
        val top = when (e.vAlign) { 0 -> e.y; 2 -> e.y + e.h - total; else -> e.y + (e.h - total) / 2f }
        for ((i, line) in lines.withIndex()) {
            // "fit" scales the line horizontally to the bbox width (not below 0.25).
            val w0 = g.measure(line, f, e.size, e.spacing)
            // A 200-wide line in a 100-wide box gets sx 0.5. A 500-wide line would need 0.2, which
            // is raised to 0.25.
            val sx = if (e.fit && w0 > e.w && w0 > 0f) (e.w / w0).coerceAtLeast(0.25f) else 1f
            val ax = when (e.align) { 0 -> e.x; 2 -> e.x + e.w; else -> e.x + e.w / 2f }
            // The baseline sits half of (ascent − descent) away from the center of the line's
            // slot.
            val baseline = top + lh * i + lh / 2f + (ascent - descent) / 2f
            // The halo is passed only when haloW is positive.
            g.text(line, ax, baseline, f, e.size, color, e.align, sx, e.spacing, if (haloW > 0) halo else null, haloW)
        }
    }

    /**
     * Vertical (tategaki) text: one glyph per row, top→bottom.
     *   • the step between glyphs = size×1.05 + spacing;
     *   • if the column overflows H and fit is on, the step shrinks to H / count
     *     and the size to at most step / 1.02.
     * Long-vowel marks and dashes rotate 90° to run vertically.
     */
    fun drawVertical(g: Gfx, e: Element, text: String, f: FontSpec, color: Int) {
        // Splitting by code point keeps surrogate pairs together as one glyph. Newlines are
        // removed so the text runs as a single column.
        val chars = text.replace("\n", "").codePoints().toArray()
            .map { String(Character.toChars(it)) }
        if (chars.isEmpty()) return
        var size = e.size
        var step = size * 1.05f + e.spacing
        // If the glyphs would overflow the box height and fit is on, tighten the
        // step and cap the size so the whole column fits.
        if (step * chars.size > e.h && e.fit) {
            // For example, h 100, 10 glyphs, size 12 and spacing 0 give step 12.6. Since 126 >
            // 100, step becomes 10 and size min(12, 9.8) = 9.8.
            step = e.h / chars.size
            size = size.coerceAtMost(step / 1.02f)
        }
        // Uses the same vAlign rule as horizontal text, applied to the column height step × count.
        val startY = when (e.vAlign) { 0 -> e.y; 2 -> e.y + e.h - step * chars.size; else -> e.y + (e.h - step * chars.size) / 2f }
        val cx = e.x + e.w / 2f
        val ascent = g.ascent(f, size); val descent = g.descent(f, size)
        chars.forEachIndexed { i, ch ->
            val cy = startY + step * i + step / 2f
            val baseline = cy + (ascent - descent) / 2f
            // A glyph wider than the column is scaled horizontally to fit.
            val gw = g.measure(ch, f, size)
            // No horizontal scaling is applied when gw is 0.
            val sx = if (gw > e.w && gw > 0f) e.w / gw else 1f
            when (ch) {
                "ー", "〜", "～", "—", "－" -> {          // long-vowel / dashes → rotate 90°
                    // Each dash rotates about its own row center, and the paired save/restore
                    // keeps the rotation from reaching later glyphs.
                    g.save(); g.rotate(90f, cx, startY + step * i + step / 2f)
                    g.text(ch, cx, baseline, f, size, color, align = 1, scaleX = sx); g.restore()
                }
                else -> g.text(ch, cx, baseline, f, size, color, align = 1, scaleX = sx)
            }
        }
    }
}
