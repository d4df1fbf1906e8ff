/*
 * Records path commands in a log that Canvas.drawPath replays into a Skia path: kinds holds one
 * entry per command (0 move, 1 line, 2 quad, 3 cubic, 4 close) and ops the coordinates they take,
 * 2, 2, 4, 6 and none.
 */
package android.graphics

/** android.graphics.Path - a recorded outline. */
class Path {
    enum class FillType { WINDING, EVEN_ODD, INVERSE_WINDING, INVERSE_EVEN_ODD }

    var fillType = FillType.WINDING
    internal val kinds = ArrayList<Int>()
    internal val ops = ArrayList<Float>()

    fun moveTo(x: Float, y: Float) { kinds.add(0); ops.add(x); ops.add(y) }
    fun lineTo(x: Float, y: Float) { kinds.add(1); ops.add(x); ops.add(y) }
    fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float) { kinds.add(2); ops.addAll(listOf(x1, y1, x2, y2)) }
    fun cubicTo(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) { kinds.add(3); ops.addAll(listOf(x1, y1, x2, y2, x3, y3)) }
    fun close() { kinds.add(4) }
}
