/*
 * Checks bundled resources against a Context built over a temporary folder. The first test loads
 * and draws every font id, the second checks the tw and ja dictionaries and their placeholders,
 * and the third converts a blank Taiwan name from the Simplified one. Each test builds its own
 * Context over tmp.root, and the second switches I18n between languages before ending on zh.
 */
package com.dorletro.metro

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.res.ResourcesCompat
import com.dorletro.metro.model.Lang
import com.dorletro.metro.model.Names
import com.dorletro.metro.model.ZhConv
import com.dorletro.metro.ui.I18n
import com.dorletro.metro.ui.tr
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ResourcesTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun everyFontIdLoadsAndDraws() {
        val ctx = Context(tmp.root)
        var id = R.font.barlow_bold
        // The loop steps through every integer id from barlow_bold up to vt323 and so relies on
        // the font ids in that range being consecutive.
        while (id <= R.font.vt323) {
            val name = R.fontFile(id)
            val tf = ResourcesCompat.getFont(ctx, id)
            assertNotNull("font/$name.ttf", tf)
            val bmp = Bitmap.createBitmap(160, 60, Bitmap.Config.ARGB_8888)
            // An ARGB int of -1 is opaque white, so the bitmap starts fully white and any drawn
            // glyph shows up as a different pixel.
            bmp.eraseColor(-1)
            Canvas(bmp).drawText("Ag08", 8f, 45f, Paint().apply { typeface = tf; textSize = 40f; color = 0xFF000000.toInt() })
            val px = IntArray(160 * 60).also { bmp.getPixels(it, 0, 160, 0, 0, 160, 60) }
            // More than 50 of the 9600 pixels must differ from white.
            assertTrue("$name drew nothing", px.count { it != -1 } > 50)
            id++
        }
    }

    @Test fun dictionariesTranslateAndFillTemplates() {
        val ctx = Context(tmp.root)
        I18n.init(ctx, "tw")
        assertEquals("匯出", tr("导出"))
        assertEquals("已匯入「站表」", tr("已导入「{0}」", "站表"))
        I18n.init(ctx, "ja")
        assertEquals("書き出し", tr("导出"))
        assertEquals("3 駅 · 2 路線", tr("{0} 站 · {1} 线", 3, 2))
        // Ends on the zh dictionary after the tw and ja checks.
        I18n.init(ctx, "zh")
        // Every translation keeps exactly the placeholders of its source string.
        val ph = Regex("""\{[a-z_0-9]+\}""")
        for (l in listOf("tw", "ja")) {
            // Each key in the asset file is a source string and its value is the translation.
            val o = JSONObject(ctx.assets.open("i18n/$l.json").readBytes().toString(Charsets.UTF_8))
            o.keys().forEach { k ->
                assertEquals("$l: $k", ph.findAll(k).map { it.value }.sorted().toList(),
                    ph.findAll(o.getString(k)).map { it.value }.sorted().toList())
            }
        }
    }

    @Test fun blankTaiwanNameComesFromSimplified() {
        ZhConv.load(Context(tmp.root).assets.open("zh/s2tw.tsv.gz").readBytes())
        // "头发" is a phrase (发 alone would give 發); the rest converts character by character.
        assertEquals("頭髮衚衕站", Names(main = "頭髪", zh = "头发胡同站").get(Lang.TW))
    }
}
