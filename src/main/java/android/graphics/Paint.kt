/*
 * Paint keeps fill, stroke and text state and turns it into Skia objects when a canvas draws.
 * Every tracked drawing field bumps a version counter on a real change, and sk() copies state into
 * its one reused Skia paint only when that version or the alpha multiplier differs from the last
 * push. For text, layout() maps each code point to a glyph, falling back to other faces when one
 * is missing. It then groups neighbouring glyphs of the same face into runs with x positions,
 * taking fonts from a cache shared by all instances. measureText() and draw() both go through
 * layout().
 */
package android.graphics

import org.jetbrains.skia.Font
import org.jetbrains.skia.FontEdging
import org.jetbrains.skia.FontHinting
import org.jetbrains.skia.PaintMode
import org.jetbrains.skia.PaintStrokeCap
import org.jetbrains.skia.PaintStrokeJoin
import org.jetbrains.skia.TextBlob
import kotlin.math.ceil
import kotlin.math.floor

/** android.graphics.Paint - stateful text/fill/stroke for Canvas. */
open class Paint @JvmOverloads constructor(flags: Int = ANTI_ALIAS_FLAG) {
    companion object {
        const val ANTI_ALIAS_FLAG   = 0x01
        const val FILTER_BITMAP_FLAG = 0x02
        const val DITHER_FLAG       = 0x04
        const val UNDERLINE_TEXT_FLAG = 0x08
        const val STRIKE_THRU_TEXT_FLAG = 0x10
        const val FAKE_BOLD_TEXT_FLAG   = 0x20
        const val LINEAR_TEXT_FLAG  = 0x40
        const val SUBPIXEL_TEXT_FLAG = 0x80
    }
    enum class Style { FILL, STROKE, FILL_AND_STROKE }
    enum class Cap { BUTT, ROUND, SQUARE }
    enum class Join { MITER, ROUND, BEVEL }
    enum class Align { LEFT, CENTER, RIGHT }
    /**
     * Runs the primary constructor with the source flags and then copies every field, so the
     * result matches src but shares its typeface and pathEffect objects.
     */
    constructor(src: Paint) : this(src.flags) { set(src) }

    /**
     * Assigns through the setters, so ver only moves for fields that actually differ from src.
     */
    fun set(src: Paint) {
        flags = src.flags; color = src.color; style = src.style
        strokeWidth = src.strokeWidth; strokeMiter = src.strokeMiter
        strokeCap = src.strokeCap; strokeJoin = src.strokeJoin; pathEffect = src.pathEffect
        typeface = src.typeface; textSize = src.textSize; letterSpacing = src.letterSpacing
        textScaleX = src.textScaleX; textSkewX = src.textSkewX; textAlign = src.textAlign
    }

    /**
     * Flags always return to ANTI_ALIAS_FLAG here, whatever flags the constructor received.
     */
    fun reset() {
        flags = ANTI_ALIAS_FLAG; color = 0xFF000000.toInt(); style = Style.FILL
        strokeWidth = 0f; strokeMiter = 4f
        strokeCap = Cap.BUTT; strokeJoin = Join.MITER; pathEffect = null
        typeface = null; textSize = 12f; letterSpacing = 0f
        textScaleX = 1f; textSkewX = 0f; textAlign = Align.LEFT
    }

    private val initialFlags = flags
    /**
     * Each tracked setter increments ver only when the value changes, which is what lets sk() skip
     * work. The initializers write the backing field directly, so construction leaves ver at 0.
     */
    var flags = flags
    set(v) { if (field != v) { field = v; ver++ } }
    private var ver = 0
    var color = 0xFF000000.toInt()
    set(v) { if (field != v) { field = v; ver++ } }
    var style = Style.FILL
    set(v) { if (field != v) { field = v; ver++ } }
    var strokeWidth = 0f
    set(v) { if (field != v) { field = v; ver++ } }
    var strokeMiter = 4f
    set(v) { if (field != v) { field = v; ver++ } }
    var strokeCap = Cap.BUTT
    set(v) { if (field != v) { field = v; ver++ } }
    var strokeJoin = Join.MITER
    set(v) { if (field != v) { field = v; ver++ } }
    /**
     * Compared by identity, so assigning a different but equal effect still counts as a change.
     */
    var pathEffect: PathEffect? = null
    set(v) { if (field !== v) { field = v; ver++ } }

    /**
     * Each flag property reads or flips a single bit and writes through the flags setter, so
     * toggling it marks the Skia paint as stale.
     */
    var isAntiAlias: Boolean get() = flags and ANTI_ALIAS_FLAG != 0
        set(v) { flags = if (v) flags or ANTI_ALIAS_FLAG else flags and ANTI_ALIAS_FLAG.inv() }
    var isFilterBitmap: Boolean get() = flags and FILTER_BITMAP_FLAG != 0
        set(v) { flags = if (v) flags or FILTER_BITMAP_FLAG else flags and FILTER_BITMAP_FLAG.inv() }
    var isDither: Boolean get() = flags and DITHER_FLAG != 0
        set(v) { flags = if (v) flags or DITHER_FLAG else flags and DITHER_FLAG.inv() }
    var isSubpixelText: Boolean get() = flags and SUBPIXEL_TEXT_FLAG != 0
        set(v) { flags = if (v) flags or SUBPIXEL_TEXT_FLAG else flags and SUBPIXEL_TEXT_FLAG.inv() }
    var isFakeBoldText: Boolean get() = flags and FAKE_BOLD_TEXT_FLAG != 0
        set(v) { flags = if (v) flags or FAKE_BOLD_TEXT_FLAG else flags and FAKE_BOLD_TEXT_FLAG.inv() }
    /**
     * Alpha is the top byte of color. The setter clamps first, so 300 becomes 255, and alpha = 64
     * on 0x80FF0000 gives 0x40FF0000.
     */
    var alpha: Int get() = (color ushr 24)
        set(v) { color = (color and 0x00FFFFFF) or (v.coerceIn(0, 255) shl 24) }
    /**
     * These text fields do not touch ver. font() and layout() read them fresh on every call, and
     * sk() never pushes them.
     */
    var typeface: Typeface? = null
    var textSize  = 12f
    var letterSpacing = 0f
    var textScaleX  = 1f
    var textSkewX = 0f
    var textAlign   = Align.LEFT

    private val skp = org.jetbrains.skia.Paint() // single instance reused per draw
    /**
     * Starting applied at -1 guarantees the first sk() call pushes, because ver starts at 0.
     */
    private var applied = -1; private var appliedMul = 1f

    /**
     * Always returns the same skp object, so a caller using one alphaMul sees it rewritten if
     * another alphaMul is requested later. With alpha 200 and alphaMul 0.5 the pushed alpha is
     * 100; at 0.999 or above, color goes through unchanged.
     */
    internal fun sk(alphaMul: Float = 1f): org.jetbrains.skia.Paint = // push state to the single Skia paint only when it changed
        if (applied == ver && appliedMul == alphaMul) skp else {
            applied = ver; appliedMul = alphaMul
            skp.isAntiAlias = isAntiAlias; skp.isDither = isDither
            skp.color = if (alphaMul >= 0.999f) color else ((color and 0x00FFFFFF) or (((color ushr 24) * alphaMul).toInt().coerceIn(0, 255) shl 24))
            skp.mode = when (style) { Style.STROKE -> PaintMode.STROKE; Style.FILL_AND_STROKE -> PaintMode.STROKE_AND_FILL; else -> PaintMode.FILL }
            skp.strokeWidth = strokeWidth; skp.strokeMiter = strokeMiter
            skp.strokeCap = when (strokeCap) { Cap.ROUND -> PaintStrokeCap.ROUND; Cap.SQUARE -> PaintStrokeCap.SQUARE; else -> PaintStrokeCap.BUTT }
            skp.strokeJoin = when (strokeJoin) { Join.ROUND -> PaintStrokeJoin.ROUND; Join.BEVEL -> PaintStrokeJoin.BEVEL; else -> PaintStrokeJoin.MITER }
            skp.pathEffect = pathEffect?.sk
            skp
        }

    internal fun tf(): Typeface = typeface ?: Typeface.DEFAULT

    /**
     * emb already includes fake bold, and alignment and letter spacing are left out because they
     * do not change the Font.
     */
    private data class FKey(val tf: Int, val size: Float, val sx: Float, val skew: Float, val emb: Boolean, val aa: Boolean)
    private object FontCache {
        /**
         * Access order puts the least recently used entry first, so once the map exceeds 256 the
         * iterator removes that entry. make() runs while holding the lock.
         */
        private val map = LinkedHashMap<Any, Font>(64, 0.75f, true)
        @Synchronized fun get(k: Any, make: () -> Font): Font = map[k] ?: make().also {
            map[k] = it; if (map.size > 256) { val it = map.entries.iterator(); it.next(); it.remove() }
        }
    }

    /**
     * Antialiasing drives subpixel positioning, edging, hinting and linear metrics together, and
     * Skia's skew takes textSkewX with the same sign, so a negative value slants to the right.
     */
    internal fun font(tf: org.jetbrains.skia.Typeface, emb: Boolean): Font = FontCache.get(FKey(tf.uniqueId, textSize, textScaleX, textSkewX, emb || isFakeBoldText, isAntiAlias)) { Font(tf, textSize).apply {
        scaleX = textScaleX; skewX = textSkewX; isEmboldened = emb || isFakeBoldText; isSubpixel = isAntiAlias
        edging = if (isAntiAlias) FontEdging.ANTI_ALIAS else FontEdging.ALIAS
        hinting = if (isAntiAlias) FontHinting.SLIGHT else FontHinting.NORMAL; isLinearMetrics = isAntiAlias
    } }

    /* Splits the string into runs of consecutive glyphs sharing one face, with per-glyph x positions. */
    class Run(val font: Font, val glyphs: ShortArray, val x: FloatArray)
    class Layout(val runs: List<Run>, val width: Float)
    /**
     * The extra spacing is scaled by size, so letterSpacing 0.1 at textSize 12 and scale 1 adds
     * 1.2 px per glyph.
     */
    internal fun layout(s: String): Layout {
        val t = tf(); val sp = letterSpacing * textSize * textScaleX
        val faces = ArrayList<Any>(s.length); val glyphs = ArrayList<Short>(s.length); var i = 0
        while (i < s.length) { val cp = s.codePointAt(i); i += Character.charCount(cp)
            // Skipped code points add neither a glyph nor any width.
            if (cp == 0x200B || cp == 0x200D || cp == 0xFE0F || cp == 0xFEFF) continue // invisible joiners/selectors
            var face = t.sk; var g = face.getUTF32Glyph(cp)
            // Controls and whitespace never trigger fallback. If neither fallback face has the
            // glyph, the primary face keeps glyph 0.
            if (g == 0.toShort() && cp >= 0x20 && !Character.isWhitespace(cp)) { // missing glyph: brand fallback first, then a system face
                val t2 = Typeface.brandFallback(t.weight)
                val g2 = if (t2 != null) t2.getUTF32Glyph(cp) else 0.toShort()
                if (t2 != null && g2 != 0.toShort()) { face = t2; g = g2 }
                else { val fb = Typeface.systemFor(cp, t.weight)
                    if (fb != null) { val g3 = fb.getUTF32Glyph(cp); if (g3 != 0.toShort()) { face = fb; g = g3 } } }
            }
            faces.add(face); glyphs.add(g) }
        val runs = ArrayList<Run>(); var x = 0f; var a = 0
        /**
         * Runs split wherever the face object changes, and only the primary face gets fake-bold
         * emboldening.
         */
        while (a < faces.size) { var b = a + 1; while (b < faces.size && faces[b] === faces[a]) b++
            val face = faces[a] as org.jetbrains.skia.Typeface
            val f = font(face, t.fakeBold && face === t.sk)
            val gs = ShortArray(b - a) { glyphs[a + it] }; val w = f.getWidths(gs); val xs = FloatArray(gs.size)
            // Half the spacing sits before each glyph and the full spacing after it. Widths 6 and
            // 7 with sp 1.2 give positions 0.6 and 7.8 and a total width of 14.4.
            for (k in gs.indices) { xs[k] = x + sp / 2; x += w[k] + sp }
            runs.add(Run(f, gs, xs)); a = b }
        return Layout(runs, x) }

    /**
     * An empty string returns 0 without building a layout.
     */
    fun measureText(s: String): Float = if (s.isEmpty()) 0f else layout(s).width
    fun measureText(s: String, start: Int, end: Int): Float = measureText(s.substring(start, end))
    fun measureText(s: CharSequence, start: Int, end: Int): Float = measureText(s.subSequence(start, end).toString())
    /**
     * Measures each UTF-16 char alone, so a surrogate pair yields two separate entries. Returns
     * how many entries were written, never more than widths.size.
     */
    fun getTextWidths(s: String, widths: FloatArray): Int { var k = 0; s.forEach { if (k < widths.size) widths[k++] = measureText(it.toString()) }; return k }
    /**
     * Uses only the primary face, with no fallback or letter spacing. floor and ceil round the box
     * outward to whole pixels.
     */
    fun getTextBounds(s: String, start: Int, end: Int, r: Rect) { val b = font(tf().sk, tf().fakeBold).measureText(s.substring(start, end), sk()); r.set(floor(b.left).toInt(), floor(b.top).toInt(), ceil(b.right).toInt(), ceil(b.bottom).toInt()) }

    class FontMetrics { @JvmField var top = 0f; @JvmField var ascent = 0f; @JvmField var descent = 0f; @JvmField var bottom = 0f; @JvmField var leading = 0f }
    fun getFontMetrics(): FontMetrics = FontMetrics().also { getFontMetrics(it) }
    /**
     * ascent is negative, so ascent -11, descent 3 and leading 1 return 15. The font used here is
     * never emboldened.
     */
    fun getFontMetrics(fm: FontMetrics?): Float { val m = font(tf().sk, false).metrics; if (fm != null) { fm.top = m.top; fm.ascent = m.ascent; fm.descent = m.descent; fm.bottom = m.bottom; fm.leading = m.leading }; return m.descent - m.ascent + m.leading }
    fun getFontSpacing(): Float = getFontMetrics(null)

    /**
     * Alignment shifts the start point by the laid-out width: width 40 at x 100 starts at 60 for
     * CENTER and at 60 minus another 20 for RIGHT. y is the baseline.
     */
    internal fun draw(c: org.jetbrains.skia.Canvas, s: String, x: Float, y: Float, alphaMul: Float = 1f) { /* per-face runs -> TextBlob built from pre-laid positions -> one drawTextBlob per run */
        if (s.isEmpty()) return
        val lay = layout(s); val ox = when (textAlign) { Align.CENTER -> x - lay.width / 2; Align.RIGHT -> x - lay.width; else -> x }
        val p = sk(alphaMul)
        // Glyph positions carry y 0, so every run sits on the same baseline. A run whose blob
        // cannot be built is skipped, and each blob is closed even if drawing throws.
        for (r in lay.runs) { val blob = TextBlob.makeFromPosH(r.glyphs, r.x, 0f, r.font) ?: continue
            try { c.drawTextBlob(blob, ox, y, p) } finally { blob.close() } }
    }
}
