/*
 * Records drawing calls as SVG markup and builds a standalone SVG document from them. Drawing
 * methods append elements to a body buffer, and each element takes the current matrix as its own
 * transform attribute. save and restore keep a stack of matrix and alpha pairs. Each clipRect adds
 * a clipPath to a definitions buffer and opens a group that the matching restore closes. build
 * puts the XML header, the definitions and an optional background before the body.
 */
package com.dorletro.metro.render

import android.graphics.Matrix
import com.dorletro.metro.font.Fonts
import java.util.ArrayList
import java.util.LinkedHashSet

/** Accumulates SVG elements with transform matrix stack + clip ids. Emits plain-text SVG. */
class SvgGfx(val width: Float, val height: Float) : Gfx {

    private val sb = StringBuilder()
    /**
     * Each save pushes a copy of the matrix, so later pre-operations on the live matrix never
     * change a saved entry.
     */
    private val stack = ArrayList<Pair<Matrix, Float>>()   // matrix, alpha
    private var matrix = Matrix()
    private var alphaScale = 1f
    private var clipId = 0
    private val defs = StringBuilder()
    /**
     * Holds the groupsHere count of each enclosing save level, so restore can bring back the outer
     * count after closing the inner groups.
     */
    private val openGroups = ArrayList<Int>()   // nesting
    private var groupsHere = 0
    private val fonts = LinkedHashSet<String>()

    /**
     * Drops the alpha byte and pads to six digits, so 0x800000FF gives "#0000ff".
     */
    private fun hex(c: Int): String = "#" + Integer.toHexString(c and 0xFFFFFF).padStart(6, '0')
    /**
     * Alpha 0x80 with alphaScale 0.5 gives 128/255*0.5 ≈ 0.25. Values at or above 0.999 return "",
     * so callers leave out the opacity attribute.
     */
    private fun opacityAttr(c: Int): String {
        val a = (c ushr 24) / 255f * alphaScale
        return if (a >= 0.999f) "" else PathData.fmt(a).toString()
    }
    private fun fillAttr(c: Int?): String = if (c == null) "fill=\"none\"" else {
        val o = opacityAttr(c); "fill=\"${hex(c)}\"" + if (o.isNotEmpty()) " fill-opacity=\"$o\"" else ""
    }
    /**
     * Returns "" when there is no color or the width is not positive, so fill-only shapes get no
     * stroke. Otherwise the result starts with a space and can be appended straight after the
     * fill.
     */
    private fun strokeAttr(c: Int?, sw: Float, cap: Int = 1, join: Int = 1, dash: FloatArray? = null): String {
        if (c == null || sw <= 0f) return ""
        val o = opacityAttr(c)
        val sbb = StringBuilder(" stroke=\"${hex(c)}\" stroke-width=\"${PathData.fmt(sw)}\"")
        if (o.isNotEmpty()) sbb.append(" stroke-opacity=\"$o\"")
        sbb.append(" stroke-linecap=\"${when(cap){0->"butt";2->"square";else->"round"}}\"")
        sbb.append(" stroke-linejoin=\"${when(join){0->"miter";2->"bevel";else->"round"}}\"")
        if (dash != null) sbb.append(" stroke-dasharray=\"${dash.joinToString(" "){ PathData.fmt(it)}}\"")
        return sbb.toString()
    }
    private fun transformAttr(): String {
        if (matrix.isIdentity) return ""
        val v = FloatArray(9); matrix.getValues(v)
        // Android matrix: [a c tx; b d ty] -> svg matrix(a b c d e f)
        return " transform=\"matrix(${PathData.fmt(v[0])} ${PathData.fmt(v[3])} ${PathData.fmt(v[1])} ${PathData.fmt(v[4])} ${PathData.fmt(v[2])} ${PathData.fmt(v[5])})\""
    }

    override fun save() { stack.add(Matrix(matrix) to alphaScale); openGroups.add(groupsHere); groupsHere = 0 }
    /**
     * Closes only the groups opened at this level, then pops the outer count. With an empty stack,
     * the count becomes 0 and the matrix and alpha stay as they are.
     */
    override fun restore() {
        repeat(groupsHere) { sb.append("</g>") }
        groupsHere = if (openGroups.isNotEmpty()) openGroups.removeAt(openGroups.size - 1) else 0
        if (stack.isNotEmpty()) { val (m, a) = stack.removeAt(stack.size - 1); matrix = m; alphaScale = a }
    }
    /**
     * Pre-multiplying means later calls act in the local frame. After save, translate(10, 20)
     * gives matrix(1 0 0 1 10 20) until restore.
     */
    override fun translate(dx: Float, dy: Float) { matrix.preTranslate(dx, dy) }
    override fun rotate(deg: Float, px: Float, py: Float) { matrix.preRotate(deg, px, py) }
    override fun scale(sx: Float, sy: Float) { matrix.preScale(sx, sy) }
    override fun alpha(factor: Float) { alphaScale *= factor }
    /**
     * The clip rectangle takes the transform that is current when clipRect is called, while the
     * group applies to later elements no matter how the matrix changes afterwards.
     */
    override fun clipRect(l: Float, t: Float, r: Float, b: Float) {
        val id = "c${++clipId}"
        defs.append("<clipPath id=\"$id\"><rect x=\"${PathData.fmt(l)}\" y=\"${PathData.fmt(t)}\" width=\"${PathData.fmt(r - l)}\" height=\"${PathData.fmt(b - t)}\"${transformAttr()}/></clipPath>")
        sb.append("<g clip-path=\"url(#$id)\">"); groupsHere++
    }

    override fun path(p: PathData, fill: Int?, stroke: Int?, sw: Float, cap: Int, join: Int, dash: FloatArray?, evenOdd: Boolean) {
        sb.append("<path d=\"${p.toSvg()}\" ${fillAttr(fill)}")
        if (evenOdd) sb.append(" fill-rule=\"evenodd\"")
        sb.append("${strokeAttr(stroke, sw, cap, join, dash)}${transformAttr()}/>\n")
    }
    override fun rect(l: Float, t: Float, r: Float, b: Float, rx: Float, fill: Int?, stroke: Int?, sw: Float) {
        sb.append("<rect x=\"${PathData.fmt(l)}\" y=\"${PathData.fmt(t)}\" width=\"${PathData.fmt(r - l)}\" height=\"${PathData.fmt(b - t)}\"")
        if (rx > 0) sb.append(" rx=\"${PathData.fmt(rx)}\"")
        // Rectangles always use butt caps and miter joins, whatever the path defaults are.
        sb.append(" ").append(fillAttr(fill)).append(strokeAttr(stroke, sw, cap = 0, join = 0)).append(transformAttr()).append("/>\n")
    }
    override fun oval(l: Float, t: Float, r: Float, b: Float, fill: Int?, stroke: Int?, sw: Float) {
        sb.append("<ellipse cx=\"${PathData.fmt((l + r) / 2)}\" cy=\"${PathData.fmt((t + b) / 2)}\" rx=\"${PathData.fmt((r - l) / 2)}\" ry=\"${PathData.fmt((b - t) / 2)}\" ")
            .append(fillAttr(fill)).append(strokeAttr(stroke, sw)).append(transformAttr()).append("/>\n")
    }
    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    override fun text(s: String, x: Float, y: Float, font: FontSpec, size: Float, color: Int, align: Int, scaleX: Float, spacing: Float, halo: Int?, haloW: Float) {
        if (s.isEmpty() || size <= 0f) return
        val def = Fonts.def(font.key); fonts.add(def.css)
        val anchor = when (align) { 1 -> "middle"; 2 -> "end"; else -> "start" }
        val base = StringBuilder()
        base.append("<text x=\"0\" y=\"0\" font-family=\"'${esc(def.css)}', sans-serif\" font-size=\"${PathData.fmt(size)}\" font-weight=\"${font.weight}\" text-anchor=\"$anchor\"")
        if (spacing != 0f) base.append(" letter-spacing=\"${PathData.fmt(spacing)}\"")
        // The text sits at the origin and x, y are folded into the matrix, so scaleX squeezes the
        // glyphs horizontally around the anchor point instead of moving it.
        val tm = Matrix(matrix); tm.preTranslate(x, y)
        if (scaleX != 1f) tm.preScale(scaleX, 1f)
        val v = FloatArray(9); tm.getValues(v)
        val tr = " transform=\"matrix(${PathData.fmt(v[0])} ${PathData.fmt(v[3])} ${PathData.fmt(v[1])} ${PathData.fmt(v[4])} ${PathData.fmt(v[2])} ${PathData.fmt(v[5])})\""
        // The halo is drawn first as a stroke-only copy of the text, and the filled copy is drawn
        // over it. Its stroke width is doubled because a stroke is centred on the glyph outline,
        // so only half of it shows outside; strokeAttr gives it the same opacity as other strokes.
        if (halo != null && haloW > 0f) {
            sb.append(base).append(" fill=\"none\"").append(strokeAttr(halo, haloW * 2)).append(tr).append('>').append(esc(s)).append("</text>\n")
        }
        sb.append(base).append(" ").append(fillAttr(color)).append(tr).append('>').append(esc(s)).append("</text>\n")
    }

    /**
     * Definitions come before the body so every clip id already exists when the body refers to it.
     * The font comment lists each family once, in the order it was first used.
     */
    fun build(bg: Int?): String {
        val out = StringBuilder()
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        out.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"${PathData.fmt(width)}\" height=\"${PathData.fmt(height)}\" viewBox=\"0 0 ${PathData.fmt(width)} ${PathData.fmt(height)}\">\n")
        out.append("<!-- Sample Map Studio · fonts: ${fonts.joinToString(", ")} -->\n")
        if (defs.isNotEmpty()) out.append("<defs>").append(defs).append("</defs>\n")
        if (bg != null) out.append("<rect width=\"100%\" height=\"100%\" ${fillAttr(bg)}/>\n")
        out.append(sb)
        // Closes the groups that clipRect opened at the outermost level, since no restore follows
        // them.
        repeat(groupsHere) { out.append("</g>") }
        out.append("</svg>\n")
        return out.toString()
    }
}
