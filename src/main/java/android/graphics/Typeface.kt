/*
 * Wraps a Skia typeface with a weight and a synthetic-bold flag, and supplies default faces, style
 * variants and per-code-point system fallbacks. DEFAULT and DEFAULT_BOLD lazily load bundled font
 * resources and fall back to the platform font manager. systemFor asks the OS for a font covering
 * a code point and caches every answer, misses included, in a concurrent map.
 */
package android.graphics

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.skia.Data
import org.jetbrains.skia.FontMgr
import org.jetbrains.skia.FontSlant
import org.jetbrains.skia.FontStyle

class Typeface(internal val sk: org.jetbrains.skia.Typeface, internal val fakeBold: Boolean = false, val weight: Int = 400) {
    companion object {
        const val NORMAL = 0; const val BOLD = 1; const val ITALIC = 2; const val BOLD_ITALIC = 3

        private val mgr: FontMgr get() = FontMgr.default
        /**
         * If the bundled resource is absent, the system's normal-style default family is used,
         * then the legacy default typeface.
         */
        val DEFAULT: Typeface by lazy { fromResource("font/lksans_regular.ttf") ?: run { val t = mgr.matchFamilyStyle(null, FontStyle.NORMAL) ?: mgr.legacyMakeTypeface("", FontStyle.NORMAL)!!; Typeface(t) } }
        val DEFAULT_BOLD: Typeface by lazy { fromResource("font/lksans_bold.ttf", 700) ?: create(DEFAULT, BOLD) }

        @Volatile var brandFallback: (Int) -> org.jetbrains.skia.Typeface? = { null }
        private val sysCache = ConcurrentHashMap<Long, Any>()
        private val NONE = Any()
        fun fromBytes(b: ByteArray, weight: Int = 400) = mgr.makeFromData(Data.makeFromBytes(b), 0)?.let { Typeface(it, false, weight) }
        fun fromResource(path: String, weight: Int = 400): Typeface? =
            Typeface::class.java.classLoader.getResourceAsStream(path)?.use { fromBytes(it.readBytes(), weight) }
        fun createFromFile(f: File): Typeface = Typeface(mgr.makeFromFile(f.path, 0) ?: throw RuntimeException("Font asset not found ${f.path}"))
        fun createFromFile(path: String) = createFromFile(File(path))
        fun create(base: Typeface?, style: Int): Typeface {
            val b = base ?: DEFAULT
            // Only the BOLD bit matters here: DEFAULT (weight 400) with BOLD gets fakeBold true,
            // while a base of weight 700 is already bold and gets false.
            return Typeface(b.sk, fakeBold = (style and BOLD) != 0 && b.weight < 600, weight = b.weight)
        }
        // System font for a glyph: mgr.matchFamilyStyleCharacter asks the OS which font covers the code point
        // Language hints so CJK code points resolve to a CJK font
        private val CJK_LANGS get() = arrayOf("ja-JP", "zh-Hant", "zh-Hans", "ko-KR")
        internal fun systemFor(cp: Int, weight: Int): org.jetbrains.skia.Typeface? {
            // Key cache by (codepoint, weight); misses are cached as NONE
            val key = (cp.toLong() shl 12) or weight.toLong()
            sysCache[key]?.let { return it as? org.jetbrains.skia.Typeface }
            val resolved = runCatching {
                mgr.matchFamilyStyleCharacter(null, FontStyle(weight, 5, FontSlant.UPRIGHT), CJK_LANGS, cp)
            }.getOrNull()
            // Storing NONE for a null result makes later lookups return null from the cache
            // without asking the OS again.
            sysCache[key] = resolved ?: NONE
            return resolved
        }
    }
}
