/*
 * Tests font import. Data that is not a font is refused and leaves no file or list entry behind.
 * An accepted font is listed, loads as a typeface other than the default, is read again after a
 * re-init, and can be removed. Every test initialises Fonts on a fresh temporary folder, and fonts
 * points at the folder where imported files are written.
 */
package com.dorletro.metro.font

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class FontsTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var ctx: Context
    /**
     * A getter, so the path follows the current temporary folder.
     */
    private val fonts get() = File(tmp.root, "files/fonts")

    @Before fun setUp() { ctx = Context(tmp.root); Fonts.init(ctx) }

    /**
     * Accepts any exception from the import, then checks that no .ttf file was written and that
     * the list is back to the built-in fonts alone. orEmpty covers a folder that does not exist,
     * because listFiles then returns null.
     */
    private fun rejects(bytes: ByteArray) {
        try { Fonts.importFont("bad", bytes, "ttf"); fail() } catch (_: Exception) {}
        assertTrue(fonts.listFiles().orEmpty().none { it.name.endsWith(".ttf") })
        assertEquals(Fonts.builtIn, Fonts.all())
    }

    @Test fun importRejectsWhatIsNoFont() {
        // A zip signature is turned away as "not a font" before anything is written, so the fonts
        // folder is not even created.
        try { Fonts.importFont("zip", "PK\u0003\u0004".toByteArray() + ByteArray(400), "ttf"); fail() }
        catch (e: IllegalArgumentException) { assertEquals("not a font", e.message) }
        assertFalse(fonts.exists())
        rejects(byteArrayOf(0, 1, 0, 0))                                   // right header, too short
        rejects("OTTO".toByteArray() + ByteArray(400))                      // right header, no font inside
    }

    @Test fun importedFontIsListedLoadedAndRemoved() {
        val bytes = javaClass.classLoader.getResourceAsStream("font/vt323.ttf")!!.readBytes()
        val uf = Fonts.importFont("My VT", bytes, "ttf")
        Fonts.init(ctx)                                                     // a new run reads fonts.json
        val key = "u:${uf.id}"
        // A user font's key is "u:" plus its id and its file name is the id plus the extension.
        // The licence note is the fixed text used for every user import.
        assertEquals(FontDef(key, "My VT", "My VT", FontCat.USER, license = "用户导入（请自行确认许可）", userFile = "${uf.id}.ttf"), Fonts.def(key))
        assertNotSame(android.graphics.Typeface.DEFAULT, Fonts.typeface(key))
        Fonts.removeUser(key)
        // Removing the font also deletes its file.
        assertFalse(File(fonts, "${uf.id}.ttf").exists())
        // Once the font is removed, its key is labelled with the "LK Sans" name.
        assertEquals("LK Sans", Fonts.label(key))
    }
}
