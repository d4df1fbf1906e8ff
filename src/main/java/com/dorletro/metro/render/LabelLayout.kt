package com.dorletro.metro.render

import android.graphics.RectF

/**
 * 单个要素的标签布局结果：外接矩形 [rect] 与已定位的文本行 [rows]。
 */
class LabelLayout(val rect: RectF, val rows: List<Row>) {
    /**
     * 一行已定位的标签文本。[base] 为该行基线 y，[x] 为锚点 x，
     * [font]/[size]/[color]/[align] 为该行的文字样式。
     */
    class Row(
        val text: String,
        val x: Float,
        val base: Float,
        val font: FontSpec,
        val size: Float,
        val color: Int,
        val align: Int,
    )
}
