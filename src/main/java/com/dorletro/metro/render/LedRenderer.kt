/*
 * Simulates an LED dot-matrix sign. Colour-tagged text is split into segments and drawn with a
 * font sized so that ascent to descent fills the row count. The glyphs are then thresholded on
 * alpha into a cached raster that holds lit colours or 0, and draw plots that raster dot by dot.
 * timeline turns the enabled messages of the current phase into timed items, and draw wraps t over
 * their summed durations to pick one item and place it according to its mode. rasterize, timeline
 * and draw are synchronized on the object because they share one Paint and the raster cache.
 */
package com.dorletro.metro.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.LruCache
import com.dorletro.metro.font.Fonts
import com.dorletro.metro.model.LedConfig
import com.dorletro.metro.model.LedMsg
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Sim
import com.dorletro.metro.model.SimSettings
import com.dorletro.metro.model.Tpl
import kotlin.math.ceil
import kotlin.math.min

/**
 * LED 点阵屏仿真渲染器：把文本栅格化为点阵，并按时间线轮播绘制到画布上。
 */
object LedRenderer {

    /**
     * Indices match the values of m.mode handled in timeline and draw.
     */
    val modeLabels = listOf("左滚动", "居中静止", "闪烁", "上滚", "固定头 + 滚动")

    /** 调色方案：0 三色LED / 1 全彩保留 / 2 白色单色 / 3 橙色单色。 */
    val paletteLabels = listOf("三色 LED", "全彩", "白色单色", "橙色单色")

    // LED 原色
    private const val RED = 0xFFFF2B1C.toInt()
    private const val GREEN = 0xFF2BE04A.toInt()
    private const val WHITE = 0xFFF4F1EA.toInt()
    private const val ORANGE = 0xFFFF9A1F.toInt()

    /**
     * 彩色语法：<r>红 <g>绿 <o>橙 <y>黄 <w>白 <b>蓝 <#RRGGBB>任意色，以 </> 结束；
     * 标签外的文本不指定颜色。
     */
    fun parse(s: String): List<Seg> {
        // Matching is lazy and non-nested, so a tag ends at the first closing tag. For example,
        // "ab<r>cd</>e" gives ("ab", null), ("cd", RED), ("e", null), and an empty string gives an
        // empty list.
        val out = ArrayList<Seg>()
        // 用 <x>…</> 包裹的整段文字使用该颜色
        val re = Regex("<(r|g|o|y|w|b|#[0-9A-Fa-f]{6})>(.*?)</>", RegexOption.DOT_MATCHES_ALL)
        var last = 0
        re.findAll(s).forEach { m ->
            if (m.range.first > last) out.add(Seg(s.substring(last, m.range.first), null))
            val key = m.groupValues[1]
            val path = when (key) {
                "r" -> RED; "g" -> GREEN; "o" -> ORANGE; "y" -> 0xFFFFD21F.toInt()
                "w" -> WHITE; "b" -> 0xFF3AA0FF.toInt()
                else -> (0xFF000000 or key.removePrefix("#").toLong(16)).toInt()
            }
            // last moves past the closing tag so the next untagged gap starts after it.
            out.add(Seg(m.groupValues[2], path)); last = m.range.last + 1
        }
        if (last < s.length) out.add(Seg(s.substring(last), null))
        return out
    }

    /**
     * A null colour means the caller's base colour is used when rasterizing.
     */
    class Seg(val text: String, val color: Int?)

    /**
     * Row-major pixels of size w*h, where 0 is an unlit dot and anything else is an opaque colour.
     */
    class Raster(val w: Int, val h: Int, val px: IntArray)

    /** 把含彩色语法的文本渲染为点阵（按阈值二值化，灭点为 0），结果按参数缓存。 */
    @Synchronized
    fun rasterize(text: String, cfg: LedConfig, baseL: Long): Raster {
        val base = baseL.toInt()
        /**
         * The key holds every input that changes the output, so a hit can be returned as is.
         */
        val key = "$text|${cfg.font}|${cfg.weight}|${cfg.rows}|${cfg.threshold}|$base|${cfg.palette}|${cfg.vOffset}|${cfg.pixelPerfect}"
        cache[key]?.let { return it }
        val segs = parse(text)
        /**
         * uh is the line height per unit of text size, measured at size 100. With uh 1.2 and 16
         * rows, size becomes 13.33, so the line is exactly 16 pixels tall.
         */
        val rows = cfg.rows.coerceIn(1, 128)
        paint.reset()
        paint.typeface = Fonts.typeface(cfg.font, cfg.weight)
        paint.isAntiAlias = !cfg.pixelPerfect
        paint.textSize = 100f
        val fmRef = paint.getFontMetrics()
        val uh = (fmRef.descent - fmRef.ascent) / 100f
        var size = rows / uh
        paint.textSize = size
        paint.isSubpixelText = false
        val fm = paint.getFontMetrics()
        val widths = segs.map { paint.measureText(it.text) }
        /**
         * Rounded up so the last partial glyph column is kept, and at least 1 so that empty text
         * still yields a bitmap.
         */
        val totalW = ceil(widths.sum().toDouble()).toInt().coerceIn(1, 65536)
        val bmp = Bitmap.createBitmap(totalW, rows, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        var x = 0f
        // 基线 = 字体上升高度 + 竖向偏移
        val baseY = -fm.ascent + cfg.vOffset
        /**
         * Segments are drawn left to right in order, each advancing x by its measured width and
         * using its own colour or base, run through quantize.
         */
        val colors = IntArray(segs.size) { i ->
            val col = quantize(segs[i].color ?: base, cfg.palette)
            paint.color = col
            c.drawText(segs[i].text, x, baseY, paint)
            x += widths[i]
            col
        }
        val px = IntArray(totalW * rows)
        bmp.getPixels(px, 0, totalW, 0, 0, totalW, rows)
        /**
         * A threshold of 0.5 gives 127, so pixels whose coverage alpha is 127 or more become lit
         * dots.
         */
        val thr = (cfg.threshold.coerceIn(0.05f, 0.95f) * 255).toInt()
        for (i in px.indices) {
            val a = px[i] ushr 24
            px[i] = if (a >= thr) solid(px[i] or 0xFF000000.toInt()) else 0
        }
        /**
         * Only px is kept, so the temporary bitmap is released here.
         */
        bmp.recycle()
        val r = Raster(totalW, rows, px)
        cache.put(key, r)
        return r
    }

    // 判亮后的像素强制不透明，RGB 保持不变。
    private fun solid(c: Int): Int = if (Color.alpha(c) == 255) c else c or 0xFF000000.toInt()

    // 三色 LED：按红绿比例分到红/绿/橙三色，偏白的亮色归橙。
    fun quantize(c: Int, palette: Int): Int = when (palette) {
        // Palette 1 keeps the colour, palettes 2 and 3 force one colour, and any other value uses
        // the three-colour rule. For example, yellow (255,210,31) falls through to ORANGE, while
        // blue (58,160,255) has g > 1.3·r and becomes GREEN.
        1 -> c; 2 -> WHITE; 3 -> ORANGE
        else -> {
            val r = Color.red(c); val g = Color.green(c); val b = Color.blue(c)
            when {
                r > 180 && g > 200 && b > 160 -> ORANGE
                g > r * 1.3f -> GREEN
                r > g * 1.9f -> RED
                else -> ORANGE
            }
        }
    }

    /**
     * Holds up to 64 rasters, each entry counting as one.
     */
    private val cache = object : LruCache<String, Raster>(64) {}

    /** 灭灯点颜色：中性灰，按 offAlpha 与背景混合。 */
    private const val OFF_COLOR = 0xFF8A8A8A.toInt()

    /** 灭灯点阵位图缓存，key 为面板尺寸、点形参数与灭灯颜色。 */
    private val offCache = LruCache<String, Bitmap>(4)

    /**
     * One mutable Paint shared by rasterize and draw, which is why those methods are synchronized.
     */
    private val paint = Paint()

    /** 时间线中的一项：消息、填好模板的正文与头部、播放时长（秒）。 */
    class Item(val msg: LedMsg, val text: String, val head: String, val dur: Float)

    /**
     * 把当前阶段启用的消息展开成时间线：
     * 走字=左流入、居中静止、闪烁、上滚=从屏幕下方滚入，固定头 + 滚动。
     */
    @Synchronized
    fun timeline(p: Project, cfg: LedConfig, sim: SimSettings): List<Item> {
        val tk = Sim.tokens(p, sim)
        // A negative phase makes the message show in every phase.
        return cfg.messages.filter { it.on && (it.phase < 0 || it.phase == sim.phase) }.map { m ->
            val text = Tpl.fill(m.text, tk)
            val head = Tpl.fill(m.head, tk)
            val r = rasterize(text, cfg, m.color)
            // Speed is in columns per second, and the floor of 4 keeps the durations below finite.
            // The columns are clamped as draw clamps them.
            val sp = cfg.speed.coerceAtLeast(4f); val cols = cfg.cols.coerceIn(16, 512)
            val dur = when (m.mode) {
                // 走字：整条文字完全走过屏幕的时间
                0 -> (cols + r.w) / sp
                1, 2 -> if (m.secs > 0) m.secs else 3.5f   // 居中静止、闪烁：固定停留
                // 0.5 s entering plus 0.5 s leaving plus 0.2 s, added to the hold, plus overflow
                // scroll time. With cols 64, width 100, speed 20 and no secs, this gives 3 + 1.2 +
                // 1.8 = 6 s.
                3 -> (if (m.secs > 0) m.secs else 3f) + 1.2f +
                        (if (r.w > cols) (r.w - cols) / sp else 0f)
                // 固定头 + 滚动：文字走过头部右侧区域的时间，再加 0.6 秒
                4 -> {
                    // The 3-column gap matches hx in draw.
                    val headW = rasterize(head, cfg, m.headColor).w + 3
                    (cols - headW + r.w) / sp + 0.6f
                }
                else -> 3f
            }
            // For left scrolling, secs acts only as a minimum duration.
            Item(m, text, head, if (m.secs > 0 && m.mode == 0) maxOf(dur, m.secs) else dur)
        }
    }

    /**
     * 绘制按时间轴轮播：t 秒推进，逐项按各自时长展示。
     * @return 当前展示项在时间线里的下标；没有消息时为 -1
     */
    @Synchronized
    fun draw(
        c: Canvas, p: Project, cfg: LedConfig, sim: SimSettings,
        t: Float, w: Float, h: Float, items: List<Item>? = null
    ): Int {
        // Rasters may have more rows than this clamp, and blit drops the rows that fall outside.
        val cols = cfg.cols.coerceIn(16, 512); val rows = cfg.rows.coerceIn(7, 64)
        val pad = min(w, h) * 0.06f
        // The largest square cell that fits both axes inside a 6% padding, with the panel centred.
        val cell = min((w - pad * 2) / cols, (h - pad * 2) / rows)
        val dw = cell * cols; val dh = cell * rows
        val ox = (w - dw) / 2f; val oy = (h - dh) / 2f
        paint.reset(); paint.isAntiAlias = true
        paint.color = cfg.bezel.toInt()
        c.drawRoundRect(RectF(ox - pad, oy - pad, ox + dw + pad, oy + dh + pad), pad * 0.6f, pad * 0.6f, paint)
        paint.color = cfg.bg.toInt()
        c.drawRect(ox - cell * 0.5f, oy - cell * 0.5f, ox + dw + cell * 0.5f, oy + dh + cell * 0.5f, paint)
        // 灭灯点阵与时间、文本无关，整块画成位图缓存复用。
        val offCol = mix(cfg.bg.toInt(), OFF_COLOR, cfg.offAlpha.coerceIn(0f, 1f))
        val key = "$cols|$rows|${cfg.dot}|${cfg.gap}|$offCol|${cell.toInt()}"
        val off = offCache[key] ?: run {
            // Cells are at least 2 whole pixels. The bitmap is later scaled with filtering onto
            // the float-sized panel rectangle.
            val cs = Math.max(2, cell.toInt())
            val b = Bitmap.createBitmap(cs * cols, cs * rows, Bitmap.Config.ARGB_8888)
            val cc = Canvas(b)
            val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = offCol }
            for (yy in 0 until rows) for (xx in 0 until cols)
                dot(cc, p, xx * cs + cs / 2f, yy * cs + cs / 2f, cs.toFloat(), cfg)
            offCache.put(key, b); b
        }
        c.drawBitmap(off, null, RectF(ox, oy, ox + dw, oy + dh), Paint(Paint.FILTER_BITMAP_FLAG))

        // Passing items avoids rebuilding the timeline, and its rasters, on every frame.
        val items = items ?: timeline(p, cfg, sim)
        if (items.isEmpty()) return -1

        // The 0.1 floor avoids a zero divisor. With durations [4, 2], t = 5 gives tt = 5, which
        // steps to item 1 with tt = 1.
        var tt = t % items.sumOf { it.dur.toDouble() }.toFloat().coerceAtLeast(0.1f)
        var i = 0
        // Stopping at the last index makes the final item absorb any remainder.
        while (i < items.size - 1 && tt >= items[i].dur) { tt -= items[i].dur; i++ }
        val it = items[i]; val m = it.msg
        val r = rasterize(it.text, cfg, m.color)
        val sp = cfg.speed.coerceAtLeast(4f)
        // timeline/rasterize above may have reset the shared paint (anti-alias off) on a cache miss
        val lit = paint.apply { isAntiAlias = true }

        when (m.mode) {
            // x starts at cols, just off the right edge, and reaches -r.w at (cols + r.w)/sp,
            // which is the mode 0 duration.
            0 -> blit(rows, ox, cell, oy, cfg, lit, c, r, (cols - tt * sp).toInt(), 0, 0, cols)
            // Centred, or left-aligned when the text is wider than the panel.
            1 -> blit(rows, ox, cell, oy, cfg, lit, c, r, maxOf(0, (cols - r.w) / 2), 0, 0, cols)
            // A one-second blink period that is lit for the first 62%.
            2 -> if ((tt % 1f) < 0.62f)
                blit(rows, ox, cell, oy, cfg, lit, c, r, maxOf(0, (cols - r.w) / 2), 0, 0, cols)
            3 -> {
                val enter = 0.5f
                // 停留时长 = 总时长 − 1.2 秒 − 长文卷动时间
                val hold = it.dur - 1.2f - (if (r.w > cols) (r.w - cols) / sp else 0f)
                val dy = when {
                    // dy falls from rows to 0 during the first 0.5 s as the text enters from
                    // below. During the last 0.5 s it grows negative toward -rows as the text
                    // leaves upward.
                    tt < enter -> ((1f - tt / enter) * rows).toInt()
                    tt > it.dur - 0.5f -> -(((tt - (it.dur - 0.5f)) / 0.5f * rows).toInt())
                    else -> 0
                }
                // 超长文字向左卷动直到末尾（不循环）
                val dx = if (r.w > cols) -(if (tt > enter + hold * 0.3f)
                    (((tt - enter - hold * 0.3f) * sp).toInt()).coerceAtMost(r.w - cols) else 0)
                else (cols - r.w) / 2
                // Overflowing text starts scrolling once 30% of the hold has passed after entry,
                // and stops when its right end meets the right edge.
                blit(rows, ox, cell, oy, cfg, lit, c, r, dx, dy, 0, cols)
            }
            4 -> { // 固定头 + 滚动区：头定宽，文字从屏最右端进入并左滚
                // The head is drawn at column 0, and the text is clipped to the columns from hx up
                // to cols.
                val head = rasterize(it.head, cfg, m.headColor)
                blit(rows, ox, cell, oy, cfg, lit, c, head, 0, 0, 0, cols)
                val hx = head.w + 3
                // 文字只在头部右侧显示，滚完后停在头部左边界外
                val vv = (cols - tt * sp).toInt()
                // The text stops once its right end reaches hx, at tt = (cols − hx + r.w)/sp.
                // timeline adds 0.6 s past that point.
                blit(rows, ox, cell, oy, cfg, lit, c, r, vv.coerceAtLeast(hx - r.w), 0, hx, cols)
            }
        }
        // Index of the item shown, for the caller to track the active message.
        return i
    }

    private fun dot(c: Canvas, p: Paint, cx: Float, cy: Float, cell: Float, cfg: LedConfig) {
        // The radius is half the cell minus half the gap fraction, so a gap of 0.2 gives 0.4 cell.
        val rr = cell * (0.5f - cfg.gap.coerceIn(0f, 0.45f) / 2f)
        // dot == 1：方点，其余为圆点
        if (cfg.dot == 1) c.drawRect(cx - rr, cy - rr, cx + rr, cy + rr, p)
        else c.drawCircle(cx, cy, rr, p)
    }

    /**
     * Linear blend per channel, where k 0 gives a and k 1 gives b, with alpha forced to 255.
     */
    private fun mix(a: Int, b: Int, k: Float): Int {
        val r = (Color.red(a) + (Color.red(b) - Color.red(a)) * k).toInt()
        val g = (Color.green(a) + (Color.green(b) - Color.green(a)) * k).toInt()
        val bl = (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * k).toInt()
        return Color.argb(255, r, g, bl)
    }

    /** 直接画某帧（导出用），sim 决定填槽/方案。 */
    fun frame(p: Project, cfg: LedConfig, sim: SimSettings, t: Float, scale: Float = 8f): Bitmap {
        // scale pixels per cell plus 8 cells of margin in total, clamped to bitmap limits. draw
        // still applies its own column and row clamps.
        val w = (cfg.cols.coerceIn(1, 2000) * scale + scale * 8).toInt().coerceIn(1, 16384)
        val h = (cfg.rows.coerceIn(1, 128) * scale + scale * 8).toInt().coerceIn(1, 4096)
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        draw(Canvas(bmp), p, cfg, sim, t, w.toFloat(), h.toFloat())
        return bmp
    }

    /**
     * 把点阵按偏移 (dx, dy) 画到屏上：只画行号在屏内、列号在 [clipLeft, clipRight) 内的亮点；
     * glow > 0 时加光晕，glow > 0.2 时加高光。
     */
    private fun blit(
        rows: Int, ox: Float, cell: Float, oy: Float, cfg: LedConfig,
        lit: Paint, c: Canvas, src: Raster, dx: Int, dy: Int,
        clipLeft: Int, clipRight: Int
    ) {
        // Work grows with the raster size, because every source pixel is visited before clipping.
        for (yy in 0 until src.h) {
            val ty = yy + dy; if (ty !in 0 until rows) continue
            for (xx in 0 until src.w) {
                val tx = xx + dx; if (tx !in clipLeft until clipRight) continue
                val col = src.px[yy * src.w + xx]; if (col == 0) continue
                val cx = ox + tx * cell + cell / 2f; val cy = oy + ty * cell + cell / 2f
                if (cfg.glow > 0f) {
                    // The halo keeps the dot's RGB with alpha glow·70, so glow 1 gives alpha 70.
                    lit.color = (col and 0xFFFFFF) or ((cfg.glow * 70).toInt().coerceIn(0, 255) shl 24)
                    c.drawCircle(cx, cy, cell * 0.85f, lit)
                }
                lit.color = col
                dot(c, lit, cx, cy, cell, cfg)
                // Passing -1, which is opaque white, makes the highlight 45% of the way from the
                // dot colour to white.
                if (cfg.glow > 0.2f) { lit.color = mix(col, -1, 0.45f)
                    c.drawCircle(cx - cell * 0.08f, cy - cell * 0.08f, cell * (0.5f - cfg.gap / 2f) * 0.45f, lit) }
            }
        }
    }
}
