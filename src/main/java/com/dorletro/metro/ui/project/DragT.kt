/*
 * Sealed set of drag targets; each case names what was grabbed by id, or line and index, with
 * x0/y0-style values.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.model.Pt

internal sealed interface DragT {
    data class Station(val id: String, val x0: Float, val y0: Float) : DragT
    data class StLabel(val id: String, val dx0: Float, val dy0: Float) : DragT
    data class Node(val line: String, val idx: Int, val x0: Float, val y0: Float) : DragT
    data class Label(val id: String, val x0: Float, val y0: Float) : DragT
    /**
     * Area keeps a whole point list, not one start pair; Legend needs no id.
     */
    data class Area(val id: String, val pts: List<Pt>) : DragT
    data class AreaPt(val id: String, val idx: Int, val x0: Float, val y0: Float) : DragT
    data class Legend(val x0: Float, val y0: Float) : DragT
}
