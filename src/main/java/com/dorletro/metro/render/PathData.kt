/*
 * Records path commands in one flat list, each a command character followed by its float
 * coordinates. The list is replayed either into an android.graphics.Path or into an SVG path
 * string. The builder methods return this so calls chain. toPath and toSvg step through the list
 * with the same stride per command, so a new command needs matching arms in both readers.
 */
package com.dorletro.metro.render

import android.graphics.Path

/** Compact path buffer: ops and coords appended to one list. */
class PathData {
    /**
     * Layout per command: 'M' or 'L' then x, y; 'Q' then four floats; 'C' then six; 'Z' alone.
     */
    private val ops = ArrayList<Any>()
    /**
     * Only moveTo sets this to false; lineTo, curves and close on their own leave it true.
     */
    var empty = true; private set

    fun moveTo(x: Float, y: Float): PathData { ops.add('M'); ops.add(x); ops.add(y); empty = false; return this }
    fun lineTo(x: Float, y: Float): PathData { ops.add('L'); ops.add(x); ops.add(y); return this }
    fun quadTo(cx: Float, cy: Float, x: Float, y: Float): PathData {
        ops.add('Q'); ops.add(cx); ops.add(cy); ops.add(x); ops.add(y); return this
    }
    fun cubicTo(c1x: Float, c1y: Float, c2x: Float, c2y: Float, x: Float, y: Float): PathData {
        ops.add('C'); ops.add(c1x); ops.add(c1y); ops.add(c2x); ops.add(c2y); ops.add(x); ops.add(y)
        return this
    }
    fun close(): PathData { ops.add('Z'); return this }

    fun toPath(): Path {
        val p = Path()
        var i = 0
        while (i < ops.size) {
            when (ops[i] as Char) {
                'M' -> { p.moveTo(ops[i + 1] as Float, ops[i + 2] as Float); i += 3 }
                'L' -> { p.lineTo(ops[i + 1] as Float, ops[i + 2] as Float); i += 3 }
                'Q' -> { p.quadTo(ops[i + 1] as Float, ops[i + 2] as Float, ops[i + 3] as Float, ops[i + 4] as Float); i += 5 }
                'C' -> { p.cubicTo(ops[i + 1] as Float, ops[i + 2] as Float, ops[i + 3] as Float,
                    ops[i + 4] as Float, ops[i + 5] as Float, ops[i + 6] as Float); i += 7 }
                'Z' -> { p.close(); i += 1 }
                else -> i += 1
            }
        }
        return p
    }

    fun toSvg(): String {
        val sb = StringBuilder()
        var i = 0
        while (i < ops.size) {
            // Each letter is followed directly by its space-separated numbers, with no separator
            // between commands, e.g. M0 0L10 5.5Z.
            when (val op = ops[i] as Char) {
                'M', 'L' -> { sb.append(op); sb.append(svgV(ops[i + 1])).append(' '); sb.append(svgV(ops[i + 2])); i += 3 }
                'Q' -> { sb.append('Q'); sb.append(svgV(ops[i + 1])).append(' '); sb.append(svgV(ops[i + 2])).append(' ')
                    sb.append(svgV(ops[i + 3])).append(' '); sb.append(svgV(ops[i + 4])); i += 5 }
                'C' -> {
                    sb.append('C')
                    for (k in 1..6) { sb.append(svgV(ops[i + k])); if (k < 6) sb.append(' ') }
                    i += 7
                }
                'Z' -> { sb.append('Z'); i += 1 }
                else -> i += 1
            }
        }
        return sb.toString()
    }

    private fun svgV(v: Any): String = fmt(v as Float)

    companion object {
        fun fmt(v: Float): String {
            // Rounds to two decimals, e.g. 3.14159 gives 3.14, while 2.999 gives 3.0 and is then
            // printed as 3.
            val r = Math.round(v * 100f) / 100f
            return if (r == r.toInt().toFloat()) r.toInt().toString() else r.toString()
        }

        // The first point starts the subpath with moveTo and the rest join by lineTo; an empty
        // list returns a PathData whose empty is still true.
        fun poly(pts: List<Pair<Float, Float>>, closed: Boolean): PathData {
            val p = PathData()
            pts.forEachIndexed { idx, (x, y) ->
                if (idx == 0) p.moveTo(x, y) else p.lineTo(x, y)
            }
            if (closed) p.close()
            return p
        }
    }
}
