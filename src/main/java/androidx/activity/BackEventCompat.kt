/*
 * Carries a back gesture's touch position, progress and edge, with swipeEdge compared against
 * EDGE_LEFT or EDGE_RIGHT.
 */
package androidx.activity

/**
 * Desktop stand-in for the AndroidX back event. The swipe-edge constants are
 * compile-time constants, suitable as annotation arguments.
 */
class BackEventCompat(
    val touchX: Float,
    val touchY: Float,
    val progress: Float,
    val swipeEdge: Int,
) {
    companion object {
        const val EDGE_LEFT  = 0
        const val EDGE_RIGHT = 1
    }
}
