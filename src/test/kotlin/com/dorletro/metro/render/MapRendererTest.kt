package com.dorletro.metro.render

import com.dorletro.metro.data.Fx
import com.dorletro.metro.model.MapLabel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class MapRendererTest {
    @get:Rule val tmp = TemporaryFolder()

    /** A label turned upright is hit where it is drawn, below its anchor, and not beside it. */
    @Test fun rotatedLabelIsHitWhereDrawn() {
        Fx.start(tmp.root)
        val p = Fx.project().copy(labels = listOf(MapLabel(x = 0f, y = 500f, text = "LK Bay", size = 40f, rotation = 90f)))
        assertEquals(p.labels[0], MapRenderer.hitLabel(p, 0f, 560f, 0f))
        assertEquals(null, MapRenderer.hitLabel(p, 60f, 490f, 0f))
    }

    /** The map bounds hold every line of a centred label, left of its anchor too. */
    @Test fun boundsHoldCentredMultiLineLabel() {
        Fx.start(tmp.root)
        val p = Fx.project().copy(labels = listOf(MapLabel(x = 0f, y = 500f, text = "LK 湾\nLK Bay", size = 40f, align = 1)))
        val b = MapRenderer.bounds(p)
        assertTrue("$b", b.left < -30f && b.bottom > 550f)
    }
}
