/*
 * Stroke effects that Paint hands to Skia; a dash pattern is the only one the program draws.
 */
package android.graphics

/** android.graphics.PathEffect - wraps the Skia effect that Paint.sk() installs. */
open class PathEffect internal constructor(internal val sk: org.jetbrains.skia.PathEffect?)

/** Alternating on/off lengths in [intervals], starting [phase] into the pattern. */
class DashPathEffect(intervals: FloatArray, phase: Float) : PathEffect(org.jetbrains.skia.PathEffect.makeDash(intervals, phase))
