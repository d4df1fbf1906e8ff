/*
 * Produces a PNG of the project's LCD screen at a given animation time. It sizes a bitmap from the
 * LCD config, has the renderer draw into it through a canvas wrapper, and encodes the result.
 */
package com.dorletro.metro.ui.project

import android.graphics.Bitmap
import android.graphics.Canvas
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.SimSettings
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.LcdRenderer

/**
 * Renders the project's LCD screen at time [t] into a fresh bitmap and returns it as PNG bytes.
 */
suspend fun lcdPngBytes(pp: Project, sim: SimSettings, t: Float): ByteArray {
    val (w, h) = LcdRenderer.size(pp.lcd)
    val bmp = Bitmap.createBitmap(w.toInt(), h.toInt(), Bitmap.Config.ARGB_8888)
    // The renderer gets both the requested time t and the value of clock() at the moment of
    // drawing.
    LcdRenderer.draw(AndroidGfx(Canvas(bmp)), pp, pp.lcd, sim, t, clock())
    return Repo.png(bmp)
}
