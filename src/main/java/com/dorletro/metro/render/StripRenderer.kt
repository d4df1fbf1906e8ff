/*
 * Draws a horizontal route strip for one line of a project onto a Gfx surface, all in a single
 * pass of draw. The pass paints the background, an optional title band, and the track split into
 * passed and remaining parts. It then goes stop by stop, drawing the marker, names in one of three
 * layouts, the number badge, transfer badges, cumulative minutes and the current-stop tag. Stops
 * come from Net.stops. On loop lines the stops are rotated so the stop before the current one
 * comes first. Every toggle, colour and size is read from the StripConfig, which defaults to the
 * project's own strip settings.
 */
package com.dorletro.metro.render

import com.dorletro.metro.model.ElKind
import com.dorletro.metro.model.Element
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.StripConfig
import com.dorletro.metro.ui.tr

object StripRenderer {

    /**
     * If the configured line is not found, the first line is used instead. With no lines at all,
     * only a placeholder message is drawn. With no stops, only the background is drawn.
     */
    fun draw(g: Gfx, p: Project, c: StripConfig = p.strip) {
        val W = c.width; val H = c.height
        g.rect(0f, 0f, W, H, 0f, c.bg.toInt())
        val line = p.line(c.line) ?: p.lines.firstOrNull()
        if (line == null) {
            g.text(tr("还没有线路"), W / 2, H / 2, FontSpec(c.font, 700), 40f, c.subColor.toInt(), 1); return
        }
        val raw = Net.stops(p, line, c.reverse)
        if (raw.isEmpty()) return
        // 循环线从当前站的前一站开始排列
        val ci0 = raw.indexOfFirst { it.station.id == c.current }
        val stops = if (line.loop && ci0 >= 0) {
            // Example: with five stops and the current stop at index 0, st = (0 - 1 + 5) % 5 = 4,
            // so the order becomes s4, s0, s1, s2, s3 and the current stop lands at index 1. If
            // the current id is absent, ci0 is -1 and no rotation happens.
            val st = (ci0 - 1 + raw.size) % raw.size
            raw.drop(st) + raw.take(st)
        } else raw
        // 重排后重新查找当前站下标
        val ci: Int = stops.indexOfFirst { it.station.id == c.current }

        val LC = line.color.toInt(); val LC2 = line.textColor.toInt()
        val ff = c.font; val enf = c.enFont
        val main = FontSpec(ff, 700); val sub = FontSpec(enf, 400)

        var top = 0f
        if (c.showTitle) {
            // The title band takes 17% of the height but never more than 86 px, and the track is
            // laid out below it.
            val th = minOf(H * 0.17f, 86f)
            if (c.titleBand) g.rect(0f, 0f, W, th, 0f, LC)
            val tc = if (c.titleBand) LC2 else c.textColor.toInt()
            StationIcons.lineBadge(g, c.margin * 0.5f + th * 0.36f, th / 2f, th * 0.34f,
                if (c.titleBand) LC2 else LC, if (c.titleBand) LC else LC2, line.code)
            val tx = c.margin * 0.5f + th * 0.80f
            g.text(line.name.main, tx, th * 0.56f, FontSpec(ff, 900), th * 0.42f, tc)
            val nw = g.measure(line.name.main, FontSpec(ff, 900), th * 0.42f)
            g.text(line.name.en, tx + nw + 16f, th * 0.56f, sub, th * 0.24f, tc)
            // A loop has no terminal, so the destination text is skipped for loop lines.
            val dest = if (line.loop) "" else stops.last().station.name.main
            if (dest.isNotBlank()) {
                g.text("$dest ${p.lcd.phrases.bound.main}", W - c.margin * 0.5f, th * 0.50f,
                    FontSpec(ff, 900), th * 0.36f, tc, 2)
                g.text("${p.lcd.phrases.bound.en} ${stops.last().station.name.en}", W - c.margin * 0.5f, th * 0.84f,
                    sub, th * 0.20f, tc, 2)
            }
            top = th
        }

        val n = stops.size
        val x0 = c.margin; val x1 = W - c.margin
        // Example: with width 1000, margin 60 and 5 stops, the stops sit at x = 60, 280, 500, 720
        // and 940 (step 220). A single stop gets step 0 and sits at the left margin.
        val step = if (n > 1) (x1 - x0) / (n - 1) else 0f
        val laneH = H - top; val lineY = top + laneH * when (c.nameDir) { 0 -> 0.62f; 1 -> 0.58f; else -> 0.60f }

        val cur = ci
        // The marker radius follows the line width but never drops below 10.
        val R = maxOf(10f, c.lineWidth * 0.95f)

        // 主线段：已过段 / 未过段
        if (cur > 0 && c.passedGray) {
            // The grey part runs from the left edge to the current stop. It is only drawn when the
            // current stop is not the first one.
            val xc = x0 + step * cur
            g.line(x0, lineY, xc, lineY, c.passedColor.toInt(), c.lineWidth, 0)
            g.line(xc, lineY, x1, lineY, LC, c.lineWidth, 0)
        } else {
            g.line(x0, lineY, x1, lineY, LC, c.lineWidth, 0)
        }
        // 方向箭头（终点）
        if (line.loop) arrowHead(g, x1 + c.lineWidth * 0.6f, lineY, c.lineWidth * 1.4f, LC)
        else arrowHead(g, x1 + c.lineWidth * 0.4f, lineY, c.lineWidth * 1.2f, LC)

        // 预计到站分钟（按区间累加）
        val mins = IntArray(n)
        if (cur >= 0) {
            var acc = 0
            // The minutes of stop i-1 are treated as the run from that stop to stop i. Example: if
            // the current stop is 1 and stops 1 and 2 have 3 and 4 minutes, then mins[2] = 3 and
            // mins[3] = 7. Stops up to and including the current one stay 0.
            for (i in cur + 1 until n) { acc += stops[i - 1].node.minutes; mins[i] = acc }
        }

        stops.forEachIndexed { i, s ->
            val x = x0 + step * i
            // Stops before the current one use the passed colour only when passedGray is on.
            val passed = c.passedGray && cur >= 0 && i < cur
            val isCur = i == cur
            val col = if (passed) c.passedColor.toInt() else LC
            val tcol = if (passed) c.passedColor.toInt() else c.textColor.toInt()
            val scol = if (passed) c.passedColor.toInt() else c.subColor.toInt()

            // 站标记：当前站画双圆，其它站按样式
            if (isCur) {
                g.circle(x, lineY, R * 1.35f, c.currentColor.toInt(), null)
                g.circle(x, lineY, R * 0.75f, 0xFFFFFFFF.toInt(), null) // 中心白点
            } else StationIcons.draw(g, c.marker, x, lineY, R, col, LC2, line.code, s.num, p)

            // The width for names is 92% of the stop spacing, with a floor of 30 px so that tight
            // strips still have room.
            val availW = maxOf(step * 0.92f, 30f)
            when (c.nameDir) {
                1 -> { // 竖排：站名在线上方竖排，站号与换乘在线下方
                    val bottom = lineY - R * 1.6f - 10f
                    // The vertical name box runs from 46 px below the top edge down to just above
                    // the marker.
                    val topY = top + 46f
                    Elements.drawVertical(g, Element(kind = ElKind.TEXT, x = x - availW / 2, y = topY, w = availW, h = bottom - topY,
                        text = s.station.name.main, font = ff, weight = 700, size = minOf(c.nameSize, availW * 0.86f),
                        align = 2, vertical = true), s.station.name.main, main, if (isCur) c.currentColor.toInt() else tcol)
                    // 站号标在线下方居中
                    var bad = if (c.showNumber) {
                        numberBadge(g, x, lineY + R * 1.7f + 8f + 14f, 14f, col, line.code, s.num)
                        lineY + R * 1.7f + 8f + 36f
                    } else lineY + R * 1.7f + 8f
                    // drawTransferRow returns the y under its badges, so the English name is
                    // placed below them.
                    if (c.showTransfers) bad = drawTransferRow(g, p, s.station.id, line.id, x, bad, passed, availW)
                    if (c.showEn && s.station.name.en.isNotBlank()) { g.save(); g.rotate(50f, x - 4f, bad); g.text(s.station.name.en, x - 4f, bad + c.subSize * 0.4f, sub, c.subSize, scol, 0); g.restore() }
                }
                2 -> { // 斜排：站名旋转 -40°
                    // The rotation pivots on the name's anchor point above the marker. The
                    // save/restore pair keeps the rotation from affecting later drawing.
                    g.save(); g.rotate(-40f, x, lineY - R * 1.6f)
                    g.text(s.station.name.main, x + 4f, lineY - R * 1.6f - 4f, main, c.nameSize * 0.8f, if (isCur) c.currentColor.toInt() else tcol)
                    if (c.showEn) g.text(s.station.name.en, x + 4f, lineY - R * 1.6f + c.subSize + 2f, sub, c.subSize, scol)
                    g.restore()
                    val bad = if (c.showNumber) { numberBadge(g, x, lineY + R * 1.7f + 8f + 14f, 14f, col, line.code, s.num); lineY + R * 1.7f + 8f + 36f } else lineY + R * 1.7f + 8f
                    // drawTransfers keeps its default vertical = true here, so only badges are
                    // drawn, stacked downward without line names.
                    if (c.showTransfers) drawTransfers(g, p, s.station.id, line.id, x, bad + 10f, passed, c)
                }
                else -> { // 标准：站名在线上方，站号与换乘在线下方
                    var y = lineY - R * 1.6f - 8f
                    // 辅助语种自下而上堆叠（宽度超框自动缩放不换行）
                    val subs = ArrayList<Pair<String, FontSpec>>()
                    if (c.showKo && s.station.name.ko.isNotBlank()) subs.add(s.station.name.ko to sub)
                    if (c.showZh && s.station.name.zh.isNotBlank()) subs.add(s.station.name.zh to sub)
                    if (c.showEn && s.station.name.en.isNotBlank()) subs.add(s.station.name.en to sub)
                    subs.forEach { (t, f) ->
                        val sc = StationIcons.fitScale(g, t, f, c.subSize, availW)
                        g.text(t, x, y, f, c.subSize, scol, 1, sc); y -= c.subSize * 1.2f
                    }
                    val mSize = c.nameSize * 0.80f
                    val ms = StationIcons.fitScale(g, s.station.name.main, main, mSize, availW)
                    g.text(s.station.name.main, x, y - 2f, main, mSize, if (isCur) c.currentColor.toInt() else tcol, 1, ms)
                    // y moves up past the main name so the optional ruby sits above it.
                    y -= mSize * 1.1f
                    // 主文字上方的注音（振り仮名，可选）
                    if (c.showRuby && s.station.name.ruby.isNotBlank()) {
                        val rs = c.subSize * 0.85f
                        g.text(s.station.name.ruby, x, y, sub, rs, scol, 1, StationIcons.fitScale(g, s.station.name.ruby, sub, rs, availW))
                    }
                    // 站号标：线下方
                    val bad = if (c.showNumber) { numberBadge(g, x, lineY + R * 1.7f + 8f + 14f, 14f, col, line.code, s.num); lineY + R * 1.7f + 8f + 36f } else lineY + R * 1.7f + 8f
                    if (c.showTransfers) drawTransfers(g, p, s.station.id, line.id, x, bad + 10f, passed, c)
                }
            }
            // 分钟：放在上一站到本站的区间上方
            if (c.showMinutes && cur >= 0 && i > cur) {
                // The minutes figure is centred over the gap between the previous stop and this
                // one, just above the track.
                val mx = x - step / 2f
                g.text("${mins[i]}", mx, lineY - c.lineWidth * 0.9f, FontSpec("barlow_cond", 700), 18f, c.subColor.toInt(), 1)
            }
            // 当前站标签与指向箭头
            if (isCur) {
                val lbl = "現在地 You are here"
                val f = FontSpec(ff, 700); val tw = g.measure(lbl, f, 14f) + 20f
                val ty = top + 14f
                // The tag follows the current stop's x but is clamped so it stays inside the
                // width. Example: with W = 1000 and tw = 180, x is kept between 98 and 902. If the
                // tag is wider than the strip can hold, it is centred instead.
                val lx = if (W - tw / 2f - 8f >= tw / 2f + 8f) x.coerceIn(tw / 2 + 8f, W - tw / 2 - 8f) else W / 2f
                g.rect(lx - tw / 2, ty, lx + tw / 2, ty + 26f, 13f, c.currentColor.toInt())
                g.text(lbl, lx, ty + 18f, f, 14f, 0xFFFFFFFF.toInt(), 1)
                // The pointer triangle sits at the stop's own x, not the clamped tag x, so it
                // still points at the marker.
                g.path(PathData().moveTo(x - 7f, ty + 26f).lineTo(x + 7f, ty + 26f).lineTo(x, ty + 34f).close(), c.currentColor.toInt(), null)
            }
        }
    }

    /**
     * Draws a right-pointing triangle with its tip at x + s, its back edge at x - 0.2s and a
     * height of 2s.
     */
    private fun arrowHead(g: Gfx, x: Float, y: Float, s: Float, color: Int) {
        g.path(PathData().moveTo(x - s * 0.2f, y - s).lineTo(x + s, y).lineTo(x - s * 0.2f, y + s).close(), color, null)
    }

    /**
     * The badge is drawn 10% larger than the radius passed in.
     */
    private fun numberBadge(g: Gfx, x: Float, y: Float, r: Float, color: Int, code: String, num: String) {
        StationIcons.metroBadge(g, x, y, r * 1.1f, color, code, num)
    }

    /**
     * Draws at most four badges, 26 px apart. For passed stops the alpha is lowered to 0.4 inside
     * save/restore, so the fade does not carry over to later drawing.
     */
    private fun drawTransfers(g: Gfx, p: Project, sid: String, lineId: String, x: Float, y: Float, passed: Boolean, c: StripConfig, vertical: Boolean = true) {
        val tr = Net.transfersAt(p, sid, lineId); if (tr.isEmpty()) return
        g.save(); if (passed) g.alpha(0.4f)
        tr.take(4).forEachIndexed { i, l ->
            val cy = y + i * 26f + 12f
            StationIcons.lineBadge(g, x, cy, 10f, l.color.toInt(), l.textColor.toInt(), l.code)
            if (!vertical) g.text(l.name.main, x + 14f, cy + 5f, FontSpec(c.font, 700), 12f, c.subColor.toInt())
        }
        g.restore()
    }

    // 横排换乘：多个线路徽章单排居中，自适应缩放不超出宽度
    private fun drawTransferRow(g: Gfx, p: Project, sid: String, lineId: String, x: Float, y: Float, passed: Boolean, avail: Float): Float {
        val tr = Net.transfersAt(p, sid, lineId).take(4)
        if (tr.isEmpty()) return y
        val u = 10f
        // Each badge needs 24 px at full size, and the row shrinks to fit avail. Example: with
        // avail 50 and four lines, the scale is 50 / 96 ≈ 0.52, giving a radius of about 5.2 and a
        // gap of 12.5.
        val sc = minOf(1f, avail / (tr.size * (u * 2.4f)))
        val r = u * sc; val gap = u * 2.4f * sc
        g.save(); if (passed) g.alpha(0.4f)
        tr.forEachIndexed { i, l ->
            val cx = x + (i - (tr.size - 1) / 2f) * gap
            StationIcons.lineBadge(g, cx, y + r + 2f, r, l.color.toInt(), l.textColor.toInt(), l.code)
        }
        g.restore()
        // Returns the y just below the badges plus 8 px of space, for whatever is drawn next.
        return y + r * 2f + 8f
    }
}
