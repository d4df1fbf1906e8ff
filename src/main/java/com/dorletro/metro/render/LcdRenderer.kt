/*
 * Draws the passenger LCD above a train door onto a Gfx surface, in one pass of draw, in the
 * design space given by size. The pass paints the bezel and screen, then the header (type or line
 * block and destination, phase word with the station name, clock and car number), then the body,
 * which rotates the scenes LcdConfig selects for the sim phase. Header texts and the name rotate
 * through the enabled language slots in sync. Everything follows from the arguments and t (seconds
 * since the phase started), so the object keeps no state and may draw from several threads.
 */
package com.dorletro.metro.render

import com.dorletro.metro.model.Display
import com.dorletro.metro.model.DisplayLang
import com.dorletro.metro.model.Lang
import com.dorletro.metro.model.LangSlot
import com.dorletro.metro.model.LcdConfig
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Sim
import com.dorletro.metro.model.SimSettings
import com.dorletro.metro.model.Tpl
import com.dorletro.metro.ui.tr
import kotlin.math.abs

object LcdRenderer {

    /** 画面宽度，按 cfg.aspect 取；高度固定 900。3 为超宽双画面：右半固定显示 wideRightScene。 */
    private val widths = floatArrayOf(1600f, 1200f, 2100f, 3200f)
    /**
     * The screen height stays 900 for every aspect, so only the width changes; 16:9 gives 1600×900
     * and 32:9 gives 3200×900.
     */
    private const val HEIGHT = 900f

    /**
     * Index i of this list names widths[i]. The getter rebuilds the list on each read, so tr picks
     * up the current UI language.
     */
    val aspectLabels: List<String> get() = listOf(tr("16:9 标准"), tr("4:3 旧型"), tr("21:9 宽屏"), tr("32:9 双画面"))
    /** 站名与顶栏的语言切换，下标即 trans 的模式。 */
    val nameAnimLabels: List<String> get() = listOf(tr("直接切换"), tr("淡入淡出"), tr("向上推入"), tr("向下推入"),
        tr("横向滑入"), tr("缩放"), tr("翻转"))
    /**
     * These indices are not trans modes. They map through the table in screen, so 0→4 slide, 1→1
     * fade, 2→7 wipe and 3→0 cut.
     */
    val sceneAnimLabels: List<String> get() = listOf(tr("横向滑动"), tr("淡入淡出"), tr("擦除"), tr("直接切换"))
    /** 场景编号：scenesDepart/Soon/Stop 与 wideRightScene 存的就是这些下标。 */
    val sceneLabels: List<String> get() = listOf(tr("站名"), tr("路线图"), tr("换乘"), tr("开门侧"), tr("告示"))

    /**
     * Clamping keeps any stored aspect inside the table; for example, aspect 7 reads as 3
     * (3200×900) and −1 reads as 0 (1600×900).
     */
    fun size(cfg: LcdConfig): Pair<Float, Float> = widths[cfg.aspect.coerceIn(0, 3)] to HEIGHT

    /**
     * Order matters: paint the frame colour, draw the screen inside a clip, restore, and only then
     * lay the rounded corner stroke over the screen's edges.
     */
    fun draw(g: Gfx, p: Project, cfg: LcdConfig, sim: SimSettings, t: Float, clock: String) {
        val (W, H) = size(cfg)
        // 机框：外框色打底，内屏四周留 3%，圆角最后用外框色描边盖住
        val bz = if (cfg.bezel) minOf(W, H) * 0.03f else 0f
        val l = bz; val top = bz; val r = W - bz; val b = H - bz
        // With the bezel off, bz is 0 and the whole surface takes bodyBg.
        g.rect(0f, 0f, W, H, 0f, (if (cfg.bezel) cfg.bezelColor else cfg.bodyBg).toInt())
        // The save/restore pair must bracket screen, so that this clip and any state screen leaves
        // behind end here.
        g.save(); g.clipRect(l, top, r, b)
        g.rect(l, top, r, b, 0f, cfg.bodyBg.toInt())
        screen(g, p, cfg, sim, t, clock, l, top, r, b)
        g.restore()
        // corner is a fraction of the short side; for example, corner 0.02 at 900 high gives a
        // radius of 18.
        val rad = if (cfg.bezel) cfg.corner * minOf(W, H) else 0f
        // A stroke of width 2·rad on a rect grown by rad, with corner radius 2·rad, leaves exactly
        // the screen rect with corner radius rad uncovered.
        if (rad > 0f) g.rect(l - rad, top - rad, r + rad, b + rad, rad * 2f, stroke = cfg.bezelColor.toInt(), sw = rad * 2f)
    }

    private fun screen(g: Gfx, p: Project, cfg: LcdConfig, sim: SimSettings, t: Float, clock: String,
                       l: Float, top: Float, r: Float, b: Float) {
        // If sim.line matches no line, the first line is used. With no lines at all, only a
        // centred placeholder is drawn.
        val line = p.line(sim.line) ?: p.lines.firstOrNull()
        if (line == null) {
            g.text(tr("还没有线路"), (l + r) / 2, (top + b) / 2, FontSpec(cfg.font, 700), 48f, cfg.subText.toInt(), 1); return
        }
        val stops = Net.stops(p, line, sim.reverse)
        // A line with no stops leaves just the body background.
        if (stops.isEmpty()) return
        val n = stops.size
        // Every stops[...] lookup below needs idx in 0 until n.
        val idx = Sim.clampIndex(p, sim)
        // In every phase the station named is stops[idx]: the next stop while running, the
        // current one at STOP (the same stop Sim.tokens calls "next").
        val st = stops[idx]
        // On a loop the destination is the stop half way round; for example, with 8 stops and idx
        // 6 it is stops[(6+4)%8] = stops[2].
        val dest = if (line.loop) stops[(idx + n / 2) % n] else stops[n - 1]
        // terminal only holds at the last stop of a non-loop line, and adds the terminal word
        // under the phase word.
        val terminal = !line.loop && idx == n - 1
        // Map plus lets the right side win, so "time" and "car" override any same keys from
        // Sim.tokens.
        val tk = Sim.tokens(p, sim) + mapOf("time" to clock, "car" to cfg.carNo.toString())
        val ph = cfg.phrases
        // A colour of 0 means "follow the line colour" for both the header and the accent.
        val hBg = (if (cfg.headerBg == 0L) line.color else cfg.headerBg).toInt()
        val acc = (if (cfg.accent == 0L) line.color else cfg.accent).toInt()
        val lc = line.color.toInt(); val hT = cfg.headerText.toInt(); val bT = cfg.bodyText.toInt()
        val sT = cfg.subText.toInt(); val pC = cfg.passed.toInt()
        val fN = FontSpec(cfg.font, 700); val fE = FontSpec(cfg.enFont, 700); val fNum = FontSpec(cfg.numFont, 700)
        fun font(lg: Lang) = if (lg == Lang.EN) fE else fN
        // Any phase other than STOP and SOON uses the "next" phrase.
        fun word(lg: Lang) = when (sim.phase) { Sim.STOP -> ph.now; Sim.SOON -> ph.soon; else -> ph.next }.or(lg)

        // 语言轮播：显示语言非日文时，它排第一并用主名称的时长，注音不显示
        val dl = Display.lang
        val on = cfg.langs.filter { it.on }
        // For example, with display language EN, the slots are EN (taking MAIN's ms, or 3200),
        // then every other enabled slot except MAIN, RUBY and EN. If nothing is enabled, one MAIN
        // slot remains.
        val slots = (if (dl == DisplayLang.JA) on else
            listOf(LangSlot(dl.primary, true, cfg.langs.firstOrNull { it.lang == Lang.MAIN }?.ms ?: 3200)) +
                on.filter { it.lang != Lang.MAIN && it.lang != Lang.RUBY && it.lang != dl.primary })
            .ifEmpty { listOf(LangSlot(Lang.MAIN)) }
        // 场景里的大字用日文主名称，显示语言非日文时用该语言
        val mainLang = if (dl == DisplayLang.JA) Lang.MAIN else dl.primary
        // Each slot counts at least 100 ms. With slots of 3200 and 2000 ms the cycle is 5.2 s, and
        // t = 9 gives lt = 3.8.
        var lt = t % (slots.sumOf { it.ms.coerceAtLeast(100) } / 1000f)
        var si = 0
        // This walks slots until lt fits. Continuing the example, 3.8 ≥ 3.2, so si = 1 and lt =
        // 0.6. The last slot takes whatever remains without a check.
        while (si < slots.size - 1 && lt >= slots[si].ms.coerceAtLeast(100) / 1000f) { lt -= slots[si].ms.coerceAtLeast(100) / 1000f; si++ }
        // The previous language wraps, so slot 0 fades in over the last slot.
        val lang = slots[si].lang; val prevLang = slots[(si - 1 + slots.size) % slots.size].lang
        // At animSpeed 1 a transition lasts 0.4 s. The 0.1 floor caps it at 4 s and avoids
        // dividing by zero.
        val dur = 0.4f / cfg.animSpeed.coerceAtLeast(0.1f)
        // The very first slot after the phase starts appears without a transition.
        val nk = if (slots.size > 1 && t - lt > 1e-3f) (lt / dur).coerceAtMost(1f) else 1f
        // rot draws the leaving language, then the entering one. Once nk reaches 1, trans draws
        // only the entering one.
        fun rot(x: Float, y: Float, w: Float, h: Float, f: (Lang) -> Unit) {
            trans(g, cfg.nameAnim, nk, false, x, y, w, h) { f(prevLang) }
            trans(g, cfg.nameAnim, nk, true, x, y, w, h) { f(lang) }
        }
        // 站名一行（可带站号徽章），按 nameAlign 在 [ax, ax+aw] 内排
        fun nameRow(s: String, f: FontSpec, size: Float, ax: Float, aw: Float, base: Float, color: Int, br: Float) {
            // The badge reserves 2.5 radii before the text, and fitScale shrinks the name into the
            // width that remains.
            val bw = if (cfg.showNumberBadge) br * 2.5f else 0f
            val sc = StationIcons.fitScale(g, s, f, size, aw - bw)
            val tw = g.measure(s, f, size) * sc + bw
            // tw includes the badge, so centring and right alignment place badge and name together
            // as one unit.
            val x = when (cfg.nameAlign) { 0 -> ax; 1 -> ax + (aw - tw) / 2; else -> ax + aw - tw }
            // The badge is centred one radius in, and raised 0.36 of the text size above the
            // baseline to sit at mid-height of the letters.
            if (cfg.showNumberBadge) badge(g, x + br, base - size * 0.36f, br, lc, line.code, st.num, fNum)
            g.text(s, x + bw, base, f, size, color, 0, sc)
        }
        // 数字用 numFont，单位词用站名字体；pre 为词在前（英文）
        fun numWord(num: String, w: String, pre: Boolean, x: Float, y: Float, s: Float, col: Int, align: Int, wf: FontSpec) {
            // The word is drawn at 0.6 of the number size with a gap of 0.15; for s = 20, that is
            // a gap of 3 and a word at size 12.
            val gap = s * 0.15f; val w1 = g.measure(num, fNum, s); val w2 = g.measure(w, wf, s * 0.6f)
            // Align 1 centres the whole pair on x, align 2 ends it at x, and any other value
            // starts it at x.
            var x0 = when (align) { 1 -> x - (w1 + w2 + gap) / 2; 2 -> x - w1 - w2 - gap; else -> x }
            if (pre) { g.text(w, x0, y, wf, s * 0.6f, col); x0 += w2 + gap }
            g.text(num, x0, y, fNum, s, col)
            if (!pre) g.text(w, x0 + w1 + gap, y, wf, s * 0.6f, col)
        }

        // ---- 顶栏 ----
        val sw = r - l; val hh = (b - top) * cfg.headerRatio; val pad = hh * 0.1f
        // For example, with hh 200 on a 1546×846 screen: min(432.9, 423) = 423. In layout 2 the
        // floor of 2.2·hh raises this to 440.
        val lw = minOf(sw * 0.28f, (b - top) * 0.5f).coerceAtLeast(if (cfg.headerLayout == 2) hh * 2.2f else 0f)
        // The right column is reserved only when the clock or the car number is shown; otherwise
        // the name area runs to the edge.
        val rw = if (cfg.showClock || cfg.showCar) minOf(sw * 0.18f, (b - top) * 0.32f) else 0f
        g.rect(l, top, r, top + hh, 0f, hBg)
        // The accent underline fills the bottom 5% of the header, except in the big-block layout.
        if (cfg.headerLayout != 2) g.rect(l, top + hh * 0.95f, r, top + hh, 0f, acc)
        // EN, ZH and TW put the word before the destination with a space. Other languages put the
        // destination first with no space.
        fun bound(lg: Lang): String {
            val d = dest.station.name.or(lg); val w = ph.bound.or(lg)
            return if (lg == Lang.EN || lg == Lang.ZH || lg == Lang.TW) "$w $d" else "$d$w"
        }
        // ty is the baseline of the second header row. Layout 2 returns −1 because it draws type
        // and destination itself, which skips the row below.
        val ty = when (cfg.headerLayout) {
            // 大色块：强调色方块里放线路代码，种别在其下
            2 -> { val bw = hh * 1.15f
                g.rect(l, top, l + bw, top + hh, 0f, acc)
                // Without a type line, the code sits lower so it stays visually centred in the
                // block.
                g.text(line.code, l + bw / 2, top + hh * (if (cfg.showType) 0.55f else 0.66f), fNum, hh * 0.46f, hT, 1)
                if (cfg.showType) rot(l, top, bw, hh) { lg -> val s = line.typeName.or(lg)
                    g.text(s, l + bw / 2, top + hh * 0.84f, font(lg), hh * 0.17f, hT, 1, StationIcons.fitScale(g, s, font(lg), hh * 0.17f, bw - pad)) }
                if (cfg.showDest) rot(l + bw, top, lw - bw, hh) { lg -> val s = bound(lg)
                    g.text(s, l + bw + pad, top + hh * 0.6f, font(lg), hh * 0.24f, hT, 0, StationIcons.fitScale(g, s, font(lg), hh * 0.24f, lw - bw - pad * 2)) }
                -1f }
            // 线路色顶栏：线路徽章 + 线路名，种别与行先在下一行
            1 -> { StationIcons.lineBadge(g, l + pad + hh * 0.17f, top + hh * 0.33f, hh * 0.17f, lc, -1, line.code, true)
                rot(l, top, lw, hh * 0.5f) { lg -> val s = line.name.or(lg); val x = l + pad * 2 + hh * 0.34f
                    g.text(s, x, top + hh * 0.41f, font(lg), hh * 0.2f, hT, 0, StationIcons.fitScale(g, s, font(lg), hh * 0.2f, l + lw - x)) }
                // Layout 1 puts the line name in the top half and the type/destination row at
                // 0.82·hh.
                top + hh * 0.82f }
            // 种别 + 行先：强调色种别框，其下行先
            else -> { if (cfg.showType) g.rect(l + pad, top + pad, l + lw - pad, top + hh * 0.46f, hh * 0.06f, acc)
                if (cfg.showType) rot(l, top, lw, hh * 0.5f) { lg -> val s = line.typeName.or(lg)
                    g.text(s, l + lw / 2, top + hh * 0.38f, font(lg), hh * 0.2f, hT, 1, StationIcons.fitScale(g, s, font(lg), hh * 0.2f, lw - pad * 4)) }
                // The default layout's row moves up to 0.6·hh when no type box occupies the top.
                top + (if (cfg.showType) hh * 0.8f else hh * 0.6f) }
        }
        // The transition box starts 0.3·hh above the baseline so the text's ascent is clipped with
        // it. The type name joins this row only in layout 1.
        if (ty > 0f) rot(l, ty - hh * 0.3f, lw, hh * 0.4f) { lg ->
            val s = listOfNotNull(if (cfg.showType && cfg.headerLayout == 1) line.typeName.or(lg) else null,
                if (cfg.showDest) bound(lg) else null).joinToString(" ")
            g.text(s, l + pad, ty, font(lg), hh * 0.22f, hT, 0, StationIcons.fitScale(g, s, font(lg), hh * 0.22f, lw - pad * 2)) }
        // The clock never rotates. It sits higher when the car line shares the column.
        if (cfg.showClock) g.text(clock, r - pad, top + hh * (if (cfg.showCar) 0.46f else 0.62f), FontSpec(cfg.clockFont, 400), hh * 0.3f, hT, 2)
        // English puts the word before the number; other languages put it after.
        if (cfg.showCar) rot(r - rw, top + hh * 0.5f, rw, hh * 0.45f) { lg ->
            numWord(cfg.carNo.toString(), ph.car.or(lg), lg == Lang.EN, r - pad, top + hh * 0.84f, hh * 0.22f, hT, 2, font(lg)) }
        // 阶段词（终点时其下加终点字样）+ 站名
        val nx = l + lw + pad; val nw = r - rw - pad - nx; val lbw = hh * 0.9f
        // The name area lies between the left and right columns. Its first 0.9·hh is a column for
        // the phase word.
        rot(nx, top, nw, hh * 0.95f) { lg ->
            val w = word(lg)
            g.text(w, nx, top + hh * 0.36f, font(lg), hh * 0.15f, hT, 0, StationIcons.fitScale(g, w, font(lg), hh * 0.15f, lbw))
            if (terminal) g.text(ph.terminal.or(lg), nx, top + hh * 0.6f, font(lg), hh * 0.15f, hT, 0,
                StationIcons.fitScale(g, ph.terminal.or(lg), font(lg), hh * 0.15f, lbw))
            nameRow(st.station.name.or(lg), font(lg), hh * 0.46f * cfg.nameScale, nx + lbw + pad, nw - lbw - pad,
                top + hh * 0.62f, hT, hh * 0.2f)
        }

        // ---- 主体：场景 ----
        fun scene(id: Int, x0: Float, y0: Float, x1: Float, y1: Float) {
            val w = x1 - x0; val h = y1 - y0; val q = h * 0.06f
            when (id) {
                0 -> { // 站名大字：阶段词、注音、主名称、其他语言
                    // The big name is 30% of the body height times nameScale.
                    val s = h * 0.3f * cfg.nameScale
                    rubyRow(g, cfg, word(mainLang), fN, x0 + q, w - q * 2, y0 + h * 0.17f, h * 0.08f, sT)
                    // Ruby shows only in Japanese main-name mode with a RUBY slot enabled.
                    if (mainLang == Lang.MAIN && on.any { it.lang == Lang.RUBY }) rubyRow(g, cfg, st.station.name.ruby, fN, x0 + q, w - q * 2, y0 + h * 0.33f, h * 0.08f, sT)
                    nameRow(st.station.name.or(mainLang), fN, s, x0 + q, w - q * 2, y0 + h * 0.33f + s * 1.05f, bT, s * 0.45f)
                    // The names in the other slot languages drop out when they repeat, and are
                    // joined by three spaces.
                    val subs = slots.map { it.lang }.filter { it != Lang.RUBY && it != mainLang }.map { st.station.name.or(it) }.distinct().joinToString("   ")
                    rubyRow(g, cfg, subs, fE, x0 + q, w - q * 2, y0 + h * 0.9f, h * 0.08f, sT)
                }
                1 -> { // 路线图：从上一站起 routeCount 站，已过站用 passed 色
                    // cnt never exceeds the number of stops.
                    val cnt = minOf(cfg.routeCount, n)
                    // The window starts one stop behind. On a non-loop line it is clamped to stay
                    // inside; for example, n 10, cnt 6 and idx 9 give start 4 and pos 5.
                    val start = if (line.loop) idx - 1 else (idx - 1).coerceIn(0, n - cnt)
                    // The double modulo wraps a negative start; on a loop at idx 0, start −1 is
                    // the last stop.
                    val win = (0 until cnt).map { stops[((start + it) % n + n) % n] }
                    val pos = idx - start
                    // The marker sits on the stop at STOP, 0.25 before it when SOON, and otherwise
                    // 0.7 before it, floored at 0; for example, pos 1 while running gives 0.3.
                    val train = if (sim.phase == Sim.STOP) pos.toFloat() else (pos - if (sim.phase == Sim.SOON) 0.25f else 0.7f).coerceAtLeast(0f)
                    // The nodes span 84% of the width from an 8% margin. With one node the step is
                    // 0, so everything lands on xs.
                    val xs = x0 + w * 0.08f; val step = if (cnt > 1) (w * 0.84f) / (cnt - 1) else 0f
                    val y = y0 + h * 0.5f; val lw2 = h * 0.045f; val rr = h * 0.04f
                    val xt = xs + step * train
                    // The stretch up to the train uses the passed colour; the rest uses the line
                    // colour.
                    g.line(xs, y, xt, y, pC, lw2, 0); g.line(xt, y, xs + step * (cnt - 1), y, lc, lw2, 0)
                    // An arrow at the right end shows that stops continue beyond the window, which
                    // is always the case on a loop.
                    if (line.loop || start + cnt < n) g.path(PathData().moveTo(xs + step * (cnt - 1) + rr, y - rr * 1.6f)
                        .lineTo(xs + step * (cnt - 1) + rr * 3.2f, y).lineTo(xs + step * (cnt - 1) + rr, y + rr * 1.6f).close(), lc, null)
                    var mins = 0
                    win.forEachIndexed { i, s ->
                        val x = xs + step * i; val passed = i < pos; val col = if (passed) pC else lc
                        // The current stop gets a larger accent disc. The others get white-filled
                        // rings in their own colour.
                        if (i == pos) g.circle(x, y, rr * 1.5f, acc, -1, rr * 0.3f) else g.circle(x, y, rr, -1, col, rr * 0.45f)
                        // The name size is the smaller of 8.5% of the height and 32% of the step,
                        // but never below 4% of the height.
                        val nm = s.station.name.or(mainLang); val ns = minOf(h * 0.085f, step * 0.32f).coerceAtLeast(h * 0.04f)
                        g.text(nm, x, y - rr * 2.4f, fN, ns, if (passed) pC else bT, 1, StationIcons.fitScale(g, nm, fN, ns, maxOf(step * 0.94f, 40f)))
                        g.text(s.num, x, y + rr * 2.2f + h * 0.05f, fNum, h * 0.06f, if (passed) pC else sT, 1)
                        var by = y + rr * 2.2f + h * 0.1f
                        if (cfg.showRouteTransfers) {
                            // Up to three transfer badges are centred under the node, 0.07·h
                            // apart.
                            val xl = Net.transfersAt(p, s.station.id, line.id).take(3)
                            // Passed nodes' badges are dimmed to 40%. The save/restore keeps that
                            // alpha from reaching later nodes.
                            g.save(); if (passed) g.alpha(0.4f)
                            xl.forEachIndexed { k, ln -> StationIcons.lineBadge(g, x + (k - (xl.size - 1) / 2f) * h * 0.07f, by + h * 0.03f, h * 0.03f, ln.color.toInt(), ln.textColor.toInt(), ln.code) }
                            g.restore(); if (xl.isNotEmpty()) by += h * 0.08f
                        }
                        // Cumulative minutes from the train: node.minutes is the run to the next
                        // node in line order, so a reversed run reads it off the later stop.
                        if (i > 0 && (i > pos || (i == pos && sim.phase != Sim.STOP))) {
                            // At STOP the current node shows no minutes. While moving, it gets the
                            // run from the previous node.
                            mins += if (sim.reverse) s.node.minutes else win[i - 1].node.minutes
                            if (cfg.showMinutes) numWord(mins.toString(), ph.minutes.or(mainLang), false, x, by + h * 0.07f, h * 0.07f, acc, 1, fN)
                        }
                    }
                }
                2 -> { // 换乘
                    val tl = Net.transfersAt(p, st.station.id, line.id)
                    g.text(ph.transfer.or(mainLang), x0 + q, y0 + h * 0.16f, font(mainLang), h * 0.09f, bT)
                    g.text(st.station.name.or(mainLang), x1 - q, y0 + h * 0.16f, fN, h * 0.07f, sT, 2)
                    g.line(x0 + q, y0 + h * 0.22f, x1 - q, y0 + h * 0.22f, acc, h * 0.01f)
                    if (tl.isEmpty()) g.text(tr("本站无换乘线路"), x0 + w / 2, y0 + h * 0.6f, fN, h * 0.08f, sT, 1)
                    // Rows are sized for at least four lines, so one or two transfers don't get
                    // oversized rows.
                    val rh = h * 0.72f / maxOf(4, tl.size)
                    tl.forEachIndexed { k, ln ->
                        val cy = y0 + h * 0.26f + rh * (k + 0.5f)
                        StationIcons.lineBadge(g, x0 + q + rh * 0.4f, cy, rh * 0.36f, ln.color.toInt(), ln.textColor.toInt(), ln.code)
                        val s1 = ln.name.or(mainLang); val s2 = ln.name.or(Lang.EN)
                        g.text(s1, x0 + q + rh, cy + rh * 0.16f, fN, rh * 0.44f, bT)
                        // The English name follows the main name only when it differs from it.
                        if (s2 != s1) g.text(s2, x0 + q + rh * 1.3f + g.measure(s1, fN, rh * 0.44f), cy + rh * 0.16f, fE, rh * 0.3f, sT)
                    }
                }
                3 -> { // 开门侧：文字 + 车厢示意（上沿为左侧车门）
                    // The first stop of a non-loop line has no previous stop, so it never shows
                    // the "other side" text.
                    val prev = if (idx > 0 || line.loop) stops[(idx - 1 + n) % n] else null
                    // When the door side differs from the previous stop's, the doorOther phrase
                    // replaces the filled door phrase.
                    val other = prev != null && prev.station.doorSide != st.station.doorSide
                    // Running reversed swaps sides 0 and 1. Values of 2 or more are kept as they
                    // are.
                    val raw = st.station.doorSide; val side = if (sim.reverse && raw < 2) 1 - raw else raw
                    fun txt(lg: Lang) = if (other) ph.doorOther.or(lg) else Tpl.fill(ph.door.or(lg), Sim.forLang(tk, lg))
                    val s1 = txt(mainLang); val s2 = txt(Lang.EN)
                    g.text(s1, x0 + w / 2, y0 + h * 0.22f, font(mainLang), h * 0.1f, bT, 1, StationIcons.fitScale(g, s1, font(mainLang), h * 0.1f, w - q * 2))
                    if (s2 != s1) g.text(s2, x0 + w / 2, y0 + h * 0.34f, fE, h * 0.065f, sT, 1, StationIcons.fitScale(g, s2, fE, h * 0.065f, w - q * 2))
                    // The car outline spans 18%..78% of the width, leaving room for the direction
                    // arrow.
                    val cl = x0 + w * 0.18f; val cr = x1 - w * 0.22f; val ct = y0 + h * 0.5f; val cb = y0 + h * 0.84f
                    g.rect(cl, ct, cr, cb, h * 0.04f, null, sT, h * 0.012f)
                    for (k in 0 until 4) {
                        val dx = cl + (cr - cl) * (k + 0.5f) / 4f; val dw = (cr - cl) * 0.05f
                        // The top row is the left side, lit unless side is 1; the bottom is lit
                        // unless side is 0. So side 2 or more lights both rows.
                        g.rect(dx - dw, ct - h * 0.02f, dx + dw, ct + h * 0.02f, 0f, if (side != 1) acc else pC)
                        g.rect(dx - dw, cb - h * 0.02f, dx + dw, cb + h * 0.02f, 0f, if (side != 0) acc else pC)
                    }
                    val ax = cr + w * 0.03f; val ay = (ct + cb) / 2
                    g.path(PathData().moveTo(ax, ay - h * 0.08f).lineTo(ax + w * 0.05f, ay).lineTo(ax, ay + h * 0.08f).close(), lc, null)
                }
                4 -> { // 告示
                    // Tokens are filled before the notice is split into lines.
                    val ls = Tpl.fill(cfg.notice, tk).lines()
                    // Lines are spaced 1.3 sizes apart within 80% of the height, with a cap of
                    // 10%; for example, 10 lines get 0.0615·h each.
                    val s = minOf(h * 0.1f, h * 0.8f / maxOf(1, ls.size) / 1.3f)
                    ls.forEachIndexed { k, s1 ->
                        g.text(s1, x0 + w / 2, y0 + h / 2 + (k - (ls.size - 1) / 2f) * s * 1.3f + s * 0.36f, fN, s, bT, 1,
                            StationIcons.fitScale(g, s1, fN, s, w - q * 2))
                    }
                }
            }
        }
        val bt = top + hh
        // A phase with no scenes shows the station-name scene.
        val list = when (sim.phase) { Sim.SOON -> cfg.scenesSoon; Sim.STOP -> cfg.scenesStop; else -> cfg.scenesDepart }.ifEmpty { listOf(0) }
        val ss = cfg.sceneSec.coerceAtLeast(1f)
        // sc counts scene periods. Scene list[sc % size] enters while the one before it leaves.
        val sc = (t / ss).toInt()
        // The first period and single-scene lists show no transition.
        val sk = if (sc > 0 && list.size > 1) ((t - sc * ss) / dur).coerceAtMost(1f) else 1f
        // This maps the scene-animation index to a trans mode (slide, fade, wipe, cut).
        val sm = intArrayOf(4, 1, 7, 0)[cfg.sceneAnim.coerceIn(0, 3)]
        // On 32:9 the rotating scenes fill the left half only.
        val bx = if (cfg.aspect == 3) (l + r) / 2 else r
        trans(g, sm, sk, false, l, bt, bx - l, b - bt) { scene(list[(sc - 1 + list.size) % list.size], l, bt, bx, b) }
        trans(g, sm, sk, true, l, bt, bx - l, b - bt) { scene(list[sc % list.size], l, bt, bx, b) }
        // The right half draws its fixed scene directly, without transitions, after a divider
        // line.
        if (cfg.aspect == 3) { g.line(bx, bt + hh * 0.3f, bx, b - hh * 0.3f, pC, 3f); scene(cfg.wideRightScene, bx, bt, r, b) }
    }

    /** 一行小字，按 nameAlign 排在 [ax, ax+aw] 内。 */
    private fun rubyRow(g: Gfx, cfg: LcdConfig, s: String, f: FontSpec, ax: Float, aw: Float, y: Float, size: Float, col: Int) {
        val sc = StationIcons.fitScale(g, s, f, size, aw)
        // The x anchor and the clamped align value agree: left edge, centre or right edge of the
        // area.
        g.text(s, when (cfg.nameAlign) { 0 -> ax; 1 -> ax + aw / 2; else -> ax + aw }, y, f, size, col, cfg.nameAlign.coerceIn(0, 2), sc)
    }

    /** 站号徽章：圆角方框，线路色描边，代码与号码用 numFont。 */
    private fun badge(g: Gfx, cx: Float, cy: Float, r: Float, color: Int, code: String, num: String, f: FontSpec) {
        // A white-filled rounded box is drawn, with a line-coloured stroke 0.2·r wide.
        g.rect(cx - r, cy - r, cx + r, cy + r, r * 0.3f, -1, color, r * 0.2f)
        val ink = StationIcons.BLACK
        if (code.isNotBlank()) g.text(code, cx, cy - r * 0.06f, f, r * 0.62f, ink, 1, StationIcons.fitScale(g, code, f, r * 0.62f, r * 1.5f))
        // Without a code, the number grows to 0.9·r and moves down to fill the box.
        g.text(num, cx, cy + (if (code.isBlank()) r * 0.3f else r * 0.62f), f, r * (if (code.isBlank()) 0.9f else 0.72f), ink, 1,
            StationIcons.fitScale(g, num, f, r * 0.72f, r * 1.5f))
    }

    /**
     * Transition between two contents in the box (x, y, w, h); k runs 0→1, enter draws the new
     * content, otherwise the old one leaving. Modes: 0 cut, 1 fade, 2 push up, 3 push down,
     * 4 slide, 5 zoom, 6 flip, 7 wipe.
     */
    private fun trans(g: Gfx, mode: Int, k: Float, enter: Boolean, x: Float, y: Float, w: Float, h: Float, body: () -> Unit) {
        // When finished or cutting, only the entering content is drawn, so the old one simply
        // disappears.
        if (k >= 1f || mode == 0) { if (enter) body(); return }
        // e runs 1→0 for the entering content and 0→−1 for the leaving one. For a slide with k
        // 0.25 in a 400-wide box, the new content is 300 to the right and the old is 100 to the
        // left.
        val e = if (enter) 1f - k else -k
        // The flip scales the leaving content from 1 to 0 over the first half, then the entering
        // content from 0 to 1; for k 0.25 only the leaving content draws, at 0.5.
        val s = if (mode == 6) (if (enter) 2 * k - 1 else 1 - 2 * k) else 1f - abs(e) * 0.4f
        if (s <= 0f) return
        // The clip keeps moved or scaled content from spilling outside the box.
        g.save(); g.clipRect(x, y, x + w, y + h)
        when (mode) {
            1 -> g.alpha(if (enter) k else 1f - k)
            2 -> g.translate(0f, e * h)
            3 -> g.translate(0f, -e * h)
            4 -> g.translate(e * w, 0f)
            5, 6 -> { if (mode == 5) g.alpha(if (enter) k else 1f - k)
                // Scaling happens about the box centre. Flip scales on both axes and, unlike zoom,
                // keeps full alpha.
                g.translate(x + w / 2, y + h / 2); g.scale(if (mode == 5) s else 1f, s); g.translate(-x - w / 2, -y - h / 2) }
            // The wipe reveals the new content from the left up to w·k, while the old content
            // stays to the right.
            7 -> if (enter) g.clipRect(x, y, x + w * k, y + h) else g.clipRect(x + w * k, y, x + w, y + h)
        }
        body(); g.restore()
    }
}
