package com.dorletro.metro.render
import com.dorletro.metro.data.Fx
import com.dorletro.metro.model.*
import org.junit.*
import org.junit.rules.TemporaryFolder
class ScratchDbgTest {
    @get:Rule val tmp = TemporaryFolder()
    @Test fun dbg() {
        Fx.start(tmp.root)
        val p = Fx.project()
        val cfg = LedConfig(cols = 64, rows = 16, messages = listOf(LedMsg(text = "<g>ABC</> 123", mode = 0)))
        val r = LedRenderer.rasterize("<g>ABC</> 123", cfg, 0xFFFF9A1FL)
        println("DBG raster ${r.w}x${r.h} lit=${r.px.count { it != 0 }}")
        val items = LedRenderer.timeline(p, cfg, p.sim)
        println("DBG items ${items.map { it.text + ":" + it.dur }}")
        for (t in listOf(0.5f, 1.5f)) {
            val b = LedRenderer.frame(p, cfg, p.sim, t)
            val px = IntArray(b.width * b.height); b.getPixels(px, 0, b.width, 0, 0, b.width, b.height)
            println("DBG t=$t ${b.width}x${b.height} distinct=${px.toSet().size} sample=${px.toSet().take(8).map { Integer.toHexString(it) }}")
        }
        val tf = com.dorletro.metro.font.Fonts.typeface("unifont", 400)
        println("DBG tf $tf ${com.dorletro.metro.font.Fonts.def("unifont").key}")
    }
}
