/*
 * Draws a preview of a strip config for one line inside a rounded, horizontally scrollable box.
 * The canvas width is the available width times the zoom state, its height follows the config's
 * aspect ratio, and drawing scales the config's own coordinates to that width before StripRenderer
 * paints them.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.StripConfig
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.StripRenderer
import com.dorletro.metro.render.androidCanvas
import com.dorletro.metro.ui.components.hScroll

/** Strip preview canvas (horizontally scrollable when zoomed). */
internal class StripCanvas(
    private val cfg: StripConfig,
    private val project: Project,
    private val line: Line?,
    private val zoom: MutableFloatState,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val baseW = scope.maxWidth
        Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
            .hScroll(rememberScrollState()), contentAlignment = Alignment.TopStart) {
            // The draw lambda is remembered per cfg, project and line, so changing any of them
            // rebuilds it, while a zoom change only resizes the canvas.
            val onDraw: DrawScope.() -> Unit = remember(cfg, project, line) { { drawStrip(cfg, project, line) } }
            // With zoom 2, the canvas is twice the box width, so hScroll lets the user pan across
            // it.
            Canvas(Modifier.width(baseW * zoom.floatValue).aspectRatio(cfg.width / cfg.height), onDraw)
        }
    }

    private fun DrawScope.drawStrip(cfg: StripConfig, project: Project, line: Line?) {
        // Fixed original coordinate system: fit the whole strip into view.
        val nc = drawContext.canvas.androidCanvas
        // The same factor is used for both axes: a config 1000 wide on a 500 px canvas gives s =
        // 0.5.
        val s = size.width / cfg.width
        // The save and restore pair keeps this scaling from leaking into later drawing on the
        // shared canvas.
        nc.save(); nc.scale(s, s)
        val gfx = AndroidGfx(nc)
        StripRenderer.draw(gfx, project, cfg.copy(line = line?.id ?: cfg.line))
        nc.restore()
    }
}
