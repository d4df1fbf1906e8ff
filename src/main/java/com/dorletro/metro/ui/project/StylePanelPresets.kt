/*
 * Shows a horizontally scrolling row of map-preset cards, each with a thumbnail of the current
 * project drawn in that preset's style above the preset's label. Each thumbnail applies the preset
 * to s, then renders the project's map bounds scaled and centred to fit the card's canvas. Tapping
 * a card passes the preset's apply function to upd together with ps. A muted note follows the row.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Defaults
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.MapOpts
import com.dorletro.metro.render.MapRenderer
import com.dorletro.metro.render.androidCanvas
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.fadeEdges
import com.dorletro.metro.ui.components.hScroll
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

// 样式 · 预设出图，统一左对齐卡片（图在上、说明在下）。
internal class StylePanelPresets(private val c: B3Colors, private val s: MapStyle, private val ps: ProjectState) {

    @Composable
    operator fun ColumnScope.invoke() {
        // One scroll state drives both fadeEdges and hScroll, so the edge fade follows the scroll
        // position.
        val psc = rememberScrollState()
        Row(
            Modifier.fillMaxWidth().fadeEdges(psc).hScroll(psc),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Defaults.mapPresets.forEach { pr ->
                val st = pr.apply(s)
                Column(
                    Modifier.width(150.dp).clip(RoundedCornerShape(16.dp))
                        .border(1.dp, c.line, RoundedCornerShape(16.dp))
                        .press(scale = 0.96f) { stylePanelUpd(ps) { pr.apply(it) } },
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
                ) {
                    // With a card width of 150dp, aspect ratio 1.3 gives a canvas about 115dp
                    // tall.
                    Canvas(Modifier.fillMaxWidth().aspectRatio(1.3f)) {
                        val cv = drawContext.canvas
                        // The preview is a copy of ps.p with everShaped forced to false, so
                        // drawing never alters the project itself.
                        val pp = ps.p.copy(style = st)
                        val b = MapRenderer.bounds(pp)
                        // This is a fit-to-box scale with an 8% margin: a 300×230 canvas and
                        // 600×400 bounds give min(0.5, 0.575)×0.92 = 0.46.
                        val sc = minOf(size.width / b.width(), size.height / b.height()) * 0.92f
                        val nc = cv.androidCanvas
                        nc.drawColor(st.background.toInt())
                        // Save and restore keep the centring and scaling from affecting anything
                        // drawn later on this canvas.
                        nc.save()
                        // This centres the scaled map, for example (300 − 600×0.46)/2 = 12
                        // horizontally.
                        nc.translate((size.width - b.width() * sc) / 2f, (size.height - b.height() * sc) / 2f)
                        // Because the last translate is applied in scaled space, the bounds'
                        // top-left corner lands exactly at the centred offset.
                        nc.scale(sc, sc); nc.translate(-b.left, -b.top)
                        MapRenderer.draw(AndroidGfx(nc), pp, MapOpts(hideLabels = true))
                        nc.restore()
                    }
                    PresetCaption(pr.label, Modifier.background(c.raised))
                }
            }
        }
        Text(tr("套用预设会更换配色和图标风格。"), Modifier.padding(top = 6.dp), color = c.inkMuted, style = T.caption)
    }
}
