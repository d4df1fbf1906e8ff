/*
 * Defines a rendering-command interface. Callers save and restore state and apply transforms and
 * clipping, then draw paths, rectangles, ovals, text and bitmaps. Circles become ovals and lines
 * become stroke-only paths, so implementations only need the core primitives. Text metrics come
 * from Measure unless overridden.
 */
package com.dorletro.metro.render

import android.graphics.Bitmap

/**
 * 渲染命令抽象接口。
 */
interface Gfx {
    // ---- 状态与变换 ----
    fun save()
    fun restore()
    fun translate(dx: Float, dy: Float)
    /**
     * Rotation turns about the pivot (px, py), which defaults to the origin.
     */
    fun rotate(deg: Float, px: Float = 0f, py: Float = 0f)
    /**
     * sy defaults to sx, so a single argument scales uniformly.
     */
    fun scale(sx: Float, sy: Float = sx)
    fun clipRect(l: Float, t: Float, r: Float, b: Float)
    fun alpha(a: Float)

    // ---- 路径 / 图元 ----
    /**
     * [evenOdd] 为 true 时按偶奇规则填充；默认 false 按非零环绕规则。
     */
    fun path(p: PathData, fill: Int? = null, stroke: Int? = null, sw: Float = 0f,
             cap: Int = 1, join: Int = 1, dash: FloatArray? = null, evenOdd: Boolean = false)

    /** 带圆角的矩形（rx 为圆角半径，0=直角）。 */
    fun rect(l: Float, t: Float, r: Float, b: Float, rx: Float = 0f,
             fill: Int? = null, stroke: Int? = null, sw: Float = 0f)

    fun oval(l: Float, t: Float, r: Float, b: Float,
             fill: Int? = null, stroke: Int? = null, sw: Float = 0f)

    fun circle(cx: Float, cy: Float, r: Float,
               fill: Int? = null, stroke: Int? = null, sw: Float = 0f) {
        // The circle becomes its bounding box, e.g. circle(10, 10, 4) draws oval(6, 6, 14, 14).
        oval(cx - r, cy - r, cx + r, cy + r, fill, stroke, sw)
    }

    /**
     * Passes no fill and leaves join at its default of 1, so only the stroke is drawn.
     */
    fun line(x1: Float, y1: Float, x2: Float, y2: Float, color: Int, w: Float,
             cap: Int = 1, dash: FloatArray? = null) {
        // 退化为仅描边的 path 绘制。
        path(PathData().moveTo(x1, y1).lineTo(x2, y2), stroke = color, sw = w, cap = cap, dash = dash)
    }

    // ---- 文本 ----
    /**
     * [scaleX] 水平缩放（<1 即"窄体"）；
     * [spacing] 字符间距（<0 收紧排字）；
     * [halo] 非空时以该色描边衬底；
     * [haloW] 描边宽度（像素）。
     */
    fun text(s: String, x: Float, y: Float, font: FontSpec, size: Float,
             color: Int, align: Int = 0, scaleX: Float = 1f, spacing: Float = 0f,
             halo: Int? = null, haloW: Float = 0f)
    /**
     * Implementations get the same widths as Measure unless they override this.
     */
    fun measure(s: String, font: FontSpec, size: Float, spacing: Float = 0f): Float = Measure.width(s, font, size, spacing)
    fun ascent(font: FontSpec, size: Float): Float = Measure.ascent(font, size)
    fun descent(font: FontSpec, size: Float): Float = Measure.descent(font, size)

    // ---- 位图 ----
    /**
     * 绘制位图。默认 no-op，由实现方覆盖。[filter] 控制双线性过滤：
     * 需要平滑缩放的传 true；需要硬边像素观感的传 false。
     */
    fun bitmap(bmp: Bitmap, l: Float, t: Float, r: Float, b: Float,
               filter: Boolean = true) {}
}

/** 已知 ARGB 常量的便捷 Int 转换（调用方可用 `0x…L.toInt()`）。 */
inline fun Long.argb(): Int = this.toInt()
