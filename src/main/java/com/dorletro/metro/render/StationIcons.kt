/*
 * Maps station-icon style keys to display labels, on-map extents and drawing routines. Built-in
 * styles use keys prefixed "b:", while custom icons use "c:" plus an id that is looked up first in
 * the given project and then in Library.icons. extent and draw switch on the same keys and use the
 * same 2.6r fit rule for custom icons, so a style added to one must be added to the other to keep
 * layout and painting consistent. The three numbered styles delegate to metroBadge, jrBadge and
 * filledBadge, which shrink over-wide text through fitScale.
 */
package com.dorletro.metro.render

import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.model.Project

object StationIcons {

    /**
     * The Boolean marks the three badge styles that show a line code and station number;
     * isNumbered reads it.
     */
    val builtins: List<IconStyleDef> = listOf(
        IconStyleDef("b:metro", "编号圆", true),
        IconStyleDef("b:jr", "编号方", true),
        IconStyleDef("b:filled", "实心编号", true),
        IconStyleDef("b:ring", "线路色环", false),
        IconStyleDef("b:circle", "白圆黑边", false),
        IconStyleDef("b:dot", "实心圆点", false),
        IconStyleDef("b:tick", "刻度", false),
        IconStyleDef("b:diamond", "菱形", false),
        IconStyleDef("b:square", "方块", false),
        IconStyleDef("b:interchange", "换乘大圆", false),
        IconStyleDef("b:capsule", "换乘胶囊", false),
        IconStyleDef("b:none", "不显示", false)
    )

    const val BLACK = -14475488
    const val WHITE = -1

    private val NUM = FontSpec("barlow_cond", 700)

    /**
     * Custom and unknown keys are never numbered, because only builtins are searched.
     */
    fun isNumbered(key: String): Boolean = builtins.find { it.key == key }?.numbered ?: false

    /**
     * Lookup order is built-in label, then project icon name, then library icon name, then a fixed
     * fallback string. A project icon shadows a library icon with the same id.
     */
    fun label(key: String, p: Project?): String =
        builtins.find { it.key == key }?.label
            ?: p?.icons?.find { "c:" + it.id == key }?.name
            ?: Library.icons.find { "c:" + it.id == key }?.name
            ?: "自绘图标"

    /** 自定义图标查找：先工程内，找不到再找图标库 */
    fun findCustom(key: String, p: Project?): CustomIcon? {
        // Keys without the "c:" prefix, including every built-in, return null at once. With a null
        // project only the library is searched.
        if (!key.startsWith("c:")) return null
        val id = key.removePrefix("c:")
        return p?.icons?.find { it.id == id } ?: Library.icons.find { it.id == id }
    }

    /**
     * 计算站点图标在 x、y 方向上的外凸尺寸
     */
    fun extent(
        key: String, r: Float, count: Int = 1, custom: CustomIcon? = null
    ): Pair<Float, Float> = when (key) {
        "b:metro", "b:jr", "b:filled" -> r * 1.25f to r * 1.25f
        "b:square" -> r * 0.72f to r * 0.72f
        "b:ring" -> r * 0.72f to r * 0.72f
        "b:circle" -> r * 0.72f to r * 0.72f
        "b:dot" -> r * 0.5f to r * 0.5f
        "b:tick" -> r * 0.6f to r * 0.6f
        "b:diamond" -> r * 0.72f to r * 0.72f
        "b:interchange" -> r * 0.95f to r * 0.95f
        "b:capsule" -> r * (0.6f + 0.7f * count) to r * 0.9f
        "b:none" -> 0f to 0f
        else -> if (custom != null) {
            // Custom icons are scaled so their longer side spans 2.6r, matching draw; e.g. w=40,
            // h=20, r=10 gives s=0.65 and extents of 13 by 6.5. Unknown keys with no resolved icon
            // report r in both directions.
            val s = r * 2.6f / maxOf(custom.w, custom.h)
            (custom.w * s) / 2f to (custom.h * s) / 2f
        } else r to r
    }

    /**
     * 在 cx,cy 处绘制站点图标
     * @param tickDir 仅"刻度"风格用：从站点指向文字侧的单位方向
     * @param lineWidth 仅"刻度"风格用：当前线条粗细
     */
    fun draw(
        g: Gfx, key: String, cx: Float, cy: Float, r: Float,
        lineColor: Int, onColor: Int, code: String, num: String,
        p: Project?,
        count: Int = 1,
        tickDir: P = P(1f, 0f),
        lineWidth: Float = 10f,
        tokens: Map<String, String> = emptyMap()
    ) {
        // The badge styles receive r scaled by 1.2, so their own factors are relative to that
        // enlarged radius.
        when (key) {
            "b:metro" -> metroBadge(g, cx, cy, r * 1.2f, lineColor, code, num)
            "b:jr" -> jrBadge(g, cx, cy, r * 1.2f, lineColor, code, num)
            "b:filled" -> filledBadge(g, cx, cy, r * 1.2f, lineColor, onColor, code, num)
            "b:ring" -> {
                g.circle(cx, cy, r * 0.56f, WHITE, lineColor, r * 0.3f)
            }
            "b:circle" -> {
                g.circle(cx, cy, r * 0.58f, WHITE, BLACK, r * 0.24f)
            }
            "b:dot" -> {
                g.circle(cx, cy, r * 0.48f, lineColor, WHITE, r * 0.12f)
            }
            "b:square" -> {
                g.rect(cx - r * 0.6f, cy - r * 0.6f, cx + r * 0.6f, cy + r * 0.6f,
                    r * 0.18f, WHITE, lineColor, r * 0.26f)
            }
            "b:tick" -> {
                // The tick grows with both radius and line width, so thicker lines get longer
                // ticks; e.g. r=8, lineWidth=10 gives len 10.6, drawn 7.5 wide toward tickDir.
                val len = r * 0.95f + lineWidth * 0.3f
                g.line(cx, cy, cx + tickDir.x * len, cy + tickDir.y * len, lineColor, lineWidth * 0.75f, 0)
            }
            "b:diamond" -> {
                val d = r * 0.72f
                // Vertices sit at top, right, bottom and left, each d from the centre, the same
                // 0.72r that extent reports.
                val path = PathData().moveTo(cx, cy - d).lineTo(cx + d, cy).lineTo(cx, cy + d).lineTo(cx - d, cy).close()
                g.path(path, WHITE, BLACK, r * 0.2f, join = 0)
            }
            "b:interchange" -> {
                g.circle(cx, cy, r * 0.8f, WHITE, BLACK, r * 0.3f)
            }
            "b:capsule" -> {
                // Width grows by 0.7r per count while height stays fixed, and using hh as the
                // corner radius makes the ends fully round; e.g. r=10, count=2 gives hw 18.5 and
                // hh 7.5. extent adds 0.15r to this half-width.
                val hw = r * (0.45f + 0.7f * count)
                val hh = r * 0.75f
                g.rect(cx - hw, cy - hh, cx + hw, cy + hh, hh, WHITE, BLACK, r * 0.28f)
            }
            "b:none" -> {}
            else -> {
                val icon = findCustom(key, p)
                if (icon != null) {
                    // The icon's element coordinates are scaled and translated so its box is
                    // centred on cx,cy with the longer side 2.6r. save and restore keep this
                    // transform from reaching later drawing.
                    val s = r * 2.6f / maxOf(icon.w, icon.h)
                    g.save()
                    g.translate(cx - icon.w * s / 2f, cy - icon.h * s / 2f)
                    g.scale(s, s)
                    // Tokens are copied so the caller's map is left unchanged. The code, num and
                    // combined no entries overwrite any caller tokens with the same names.
                    val tk = java.util.HashMap(tokens)
                    tk["code"] = code
                    tk["num"] = num
                    tk["no"] = code + num
                    // Colours are widened to Long with the upper bits masked off, so the Int's 32
                    // bits become a non-negative value.
                    Elements.drawAll(g, icon.elements, ElCtx(lineColor.toLong() and 0xffffffffL, onColor.toLong() and 0xffffffffL, tk, p, null))
                    g.restore()
                } else {
                    // 占位：无对应自定义图标
                    g.circle(cx, cy, r * 0.6f, WHITE, BLACK, r * 0.2f)
                }
            }
        }
    }

    fun metroBadge(g: Gfx, cx: Float, cy: Float, r: Float, color: Int, code: String, num: String) {
        g.circle(cx, cy, r * 0.86f, -1, color, r * 0.26f)
        
        // With a code, the two texts stack above and below centre. Without one, the number alone
        // is drawn larger and lower.
        if (code.isNotBlank()) {
            // 有线路代码时，代码排在上方
            g.text(code, cx, cy - r * 0.08f, NUM, r * 0.62f, BLACK, 1, fitScale(g, code, NUM, r * 0.62f, r * 1.1f))
            // 数字排在下方
            g.text(num, cx, cy + r * 0.56f, NUM, r * 0.7f, BLACK, 1, fitScale(g, num, NUM, r * 0.7f, r * 1.2f))
        } else {
            // 仅数字，居中
            g.text(num, cx, cy + r * 0.3f, NUM, r * 0.9f, BLACK, 1, fitScale(g, num, NUM, r * 0.9f, r * 1.3f))
        }
    }

    fun jrBadge(g: Gfx, cx: Float, cy: Float, r: Float, color: Int, code: String, num: String) {
        val h = r * 0.95f
        // The rounded square has half-side 0.95r and corner radius 0.22r.
        g.rect(cx - h, cy - h, cx + h, cy + h, r * 0.22f, -1, color, r * 0.24f)
        // 徽章上部的深色色带
        g.rect(cx - h + r * 0.12f, cy - h + r * 0.12f, cx + h - r * 0.12f, cy - h * 0.18f, r * 0.08f, BLACK, null)
        
        // 代码区（无代码时显示中点）
        g.text(if (code.isBlank()) "·" else code, cx, cy - h * 0.34f, NUM, r * 0.55f, WHITE, 1, fitScale(g, code, NUM, r * 0.55f, r * 1.4f))
        // 数字区
        g.text(num, cx, cy + h * 0.72f, NUM, r * 0.82f, BLACK, 1, fitScale(g, num, NUM, r * 0.82f, r * 1.5f))
    }

    fun filledBadge(g: Gfx, cx: Float, cy: Float, r: Float, color: Int, on: Int, code: String, num: String) {
        g.circle(cx, cy, r * 0.9f, color, -1, r * 0.12f)
        if (code.isNotBlank()) {
            g.text(code, cx, cy - r * 0.08f, NUM, r * 0.58f, on, 1, fitScale(g, code, NUM, r * 0.58f, r * 1.1f))
            g.text(num, cx, cy + r * 0.56f, NUM, r * 0.68f, on, 1, fitScale(g, num, NUM, r * 0.68f, r * 1.2f))
        } else {
            g.text(num, cx, cy + r * 0.3f, NUM, r * 0.9f, on, 1, fitScale(g, num, NUM, r * 0.9f, r * 1.3f))
        }
    }

    /** 线路编号圆形徽章，outline 为 true 时画白底描边样式 */
    fun lineBadge(g: Gfx, cx: Float, cy: Float, r: Float, color: Int, on: Int, code: String, outline: Boolean = false) {
        // The outline form draws a white disc with a coloured ring at 0.86r, and its text switches
        // to black. Otherwise a solid disc of full radius r is drawn.
        if (outline) g.circle(cx, cy, r * 0.86f, WHITE, color, r * 0.28f)
        else g.circle(cx, cy, r, color, null)
        val f = FontSpec("barlow_cond", 700)
        g.text(code, cx, cy + r * 0.36f, f, r * 1.05f, if (outline) BLACK else on, 1, fitScale(g, code, f, r * 1.05f, r * 1.5f))
    }

    /** 文字宽度超过 maxW 时返回缩放比例（不小于 0.35），否则为 1 */
    fun fitScale(g: Gfx, s: String, f: FontSpec, size: Float, maxW: Float): Float {
        // Empty text needs no scaling, so measurement is skipped.
        if (s.isEmpty()) return 1f
        val w = g.measure(s, f, size)
        // For example, width 30 against maxW 15 gives 0.5, while width 100 against 15 would give
        // 0.15 but is clamped to 0.35.
        return if (w > maxW) (maxW / w).coerceAtLeast(0.35f) else 1f
    }
}
