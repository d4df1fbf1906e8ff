/*
 * Stores projects as JSON files under the app's files directory and turns them into shareable
 * output: project JSON, station CSV, and PNG, SVG and PDF renderings of the map, strip and signs.
 * init must run first, since it sets root, prefs and the renderer's custom icon library that
 * export and drawing read. Saves pass through Sanitize and a temporary file before replacing the
 * project file, while loads run Migrate so callers get the current shape. Image exports share one
 * pattern: measure bounds, cap the scale, shift to a padded origin, then hand a Gfx to the
 * matching renderer.
 */
package com.dorletro.metro.data

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import com.dorletro.metro.model.ColorRef
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.model.Line
import com.dorletro.metro.model.Migrate
import com.dorletro.metro.model.Names
import com.dorletro.metro.model.Net
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Sanitize
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.model.Signs
import com.dorletro.metro.model.Station
import com.dorletro.metro.model.newId
import com.dorletro.metro.model.now
import com.dorletro.metro.model.parseNum
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.ElCtx
import com.dorletro.metro.render.Elements
import com.dorletro.metro.render.Gfx
import com.dorletro.metro.render.Library
import com.dorletro.metro.render.MapOpts
import com.dorletro.metro.render.MapRenderer
import com.dorletro.metro.render.StripRenderer
import com.dorletro.metro.render.SvgGfx
import com.dorletro.metro.ui.tr
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * 全ファイル操作。プロジェクトは内部ストレージ projects/<id>.json。
 */
object Repo {
    /**
     * Used for internal storage and every read; lenient parsing and skipping unknown keys let
     * older or hand-edited files still decode, and special float values let NaN or Infinity
     * round-trip.
     */
    val json = Json {
        ignoreUnknownKeys = true; encodeDefaults = true; isLenient = true
        allowSpecialFloatingPointValues = true
    }
    /**
     * Only exportProject uses this, so shared files are human-readable while internal files stay
     * compact.
     */
    private val pretty = Json {
        ignoreUnknownKeys = true; encodeDefaults = true; prettyPrint = true
        allowSpecialFloatingPointValues = true
    }
    /**
     * Both are lateinit: any project or settings call before init throws.
     */
    lateinit var root: File
    lateinit var prefs: SharedPreferences

    fun init(ctx: Context) {
        // mkdirs makes sure the projects folder exists before list or save touch it, and does
        // nothing if it is already there.
        root = File(ctx.filesDir, "projects").apply { mkdirs() }
        prefs = ctx.getSharedPreferences("lkmetro", Context.MODE_PRIVATE)
        Library.icons = loadIcons(ctx)                 // ユーザーアイコンを描画ライブラリに供給
    }

    // ── プロジェクト CRUD ──
    private fun file(id: String) = File(root, "$id.json")

    /**
     * Fully decodes every .json in root just to build the metadata; unreadable or unparsable files
     * are dropped, and results come newest first by updatedAt. Unlike load, Migrate is not applied
     * here.
     */
    fun list(): List<ProjectMeta> = (root.listFiles { f -> f.extension == "json" } ?: emptyArray())
        .mapNotNull {
            try {
                val p = json.decodeFromString<Project>(it.readText())
                ProjectMeta(p.id, p.name, p.updatedAt, p.stations.size, p.lines.size,
                    p.lines.map { l -> l.color })
            } catch (e: Exception) {
                null
            }
        }.sortedByDescending { it.updatedAt }

    /**
     * Returns null both for a missing file and for any decode or migration error, so callers
     * cannot tell the two apart.
     */
    fun load(id: String): Project? = try {
        Migrate.project(json.decodeFromString<Project>(file(id).readText()))
    } catch (e: Exception) {
        null
    }

    // 直列化＋原子的書き込み: 一時ファイルへ書いてからリネーム（中断してもJSONが壊れない）
    @Synchronized
    fun save(p: Project) {
        // 不正IDで root 外へ書かれないようにする（.tmp ごと弾く）
        if (Sanitize.projectId(p.id) != p.id) return
        // The temp name comes from the id already checked above, so it also stays inside root.
        val tmp = File(root, "${p.id}.tmp")
        tmp.writeText(json.encodeToString(Project.serializer(), Sanitize.project(p)))
        tmp.renameTo(file(p.id))
    }

    fun delete(id: String) { file(id).delete() }

    /**
     * The copy gets a fresh id and reset timestamps and is saved at once; null when the source
     * cannot be loaded.
     */
    fun duplicate(id: String): Project? = load(id)?.let { p ->
        p.copy(id = newId(), name = p.name + tr(" 副本"), createdAt = now(), updatedAt = now())
            .also { save(it) }
    }

    // ── カスタムアイコン（端末共通ライブラリ, icons.json）──
    private fun iconFile(ctx: Context) = File(ctx.filesDir, "icons.json")
    /**
     * A missing icons.json or any parse failure yields an empty list rather than an error.
     */
    fun loadIcons(ctx: Context): List<CustomIcon> = try {
        val f = iconFile(ctx)
        if (f.exists()) json.decodeFromString(ListSerializer(CustomIcon.serializer()), f.readText())
            // 端末ローカルのファイルも信用しない＝サニタイズして読む
            .map { Sanitize.icon(it) }
        else emptyList()
    } catch (e: Exception) {
        emptyList()
    }
    fun saveIcons(ctx: Context, list: List<CustomIcon>) {
        // The in-memory library is replaced before the file is written, so renderers see the new
        // list at once.
        Library.icons = list
        iconFile(ctx).writeText(json.encodeToString(ListSerializer(CustomIcon.serializer()), list))
    }

    // ── プロジェクト入出力 ──
    fun exportProject(p: Project): ByteArray {
        // プロジェクトが実際に使うアイコンだけ追記（他プロジェクト用のライブラリは
        // 持ち出さない＝共有ファイルの内容がそのプロジェクトに対して自己完結する）
        val used = HashSet<String>()
        // A "c:" prefix marks a custom icon referenced by id; station icons, the default station
        // and interchange icons and the strip marker are the only places scanned.
        for (st in p.stations) if (st.icon.startsWith("c:")) used += st.icon.removePrefix("c:")
        if (p.style.stationIcon.startsWith("c:")) used += p.style.stationIcon.removePrefix("c:")
        if (p.style.interchangeIcon.startsWith("c:")) used += p.style.interchangeIcon.removePrefix("c:")
        if (p.strip.marker.startsWith("c:")) used += p.strip.marker.removePrefix("c:")
        val have = p.icons.map { it.id }.toSet()
        // Icons already embedded in the project are kept as they are; only missing ones are pulled
        // from the device library, and ids not found there are not added.
        val extra = Library.icons.filter { it.id in used && it.id !in have }
        return pretty.encodeToString(Project.serializer(),
            p.copy(icons = p.icons + extra)).toByteArray()
    }
    fun importProject(bytes: ByteArray): Project {
        // 版差を吸収してから ID 付け替え
        val p = Migrate.project(json.decodeFromString<Project>(String(bytes)))
        // A fresh id means an import never overwrites an existing project, even when the same file
        // is imported twice; a blank name gets a translated default.
        val np = p.copy(id = newId(), name = p.name.ifBlank { tr("导入的项目") }, updatedAt = now())
        save(np)
        return np
    }

    fun stationsCsv(p: Project): ByteArray {
        // The leading BOM lets spreadsheet apps detect UTF-8. Column names match those importCsv
        // reads, so an exported file can be edited and re-imported; lines and numbers are output
        // only and ignored on import.
        val sb = StringBuilder("\uFEFFid,name,ruby,en,zh,ko,x,y,door,lines,numbers,tw\n")
        for (st in p.stations) {
            val ls = Net.linesAt(p, st.id)
            sb.append(listOf(st.id, st.name.main, st.name.ruby, st.name.en, st.name.zh, st.name.ko)
                .joinToString(",") { csvQuote(it) })
            sb.append(',').append(st.x).append(',').append(st.y).append(',').append(st.doorSide)
                .append(',')
            sb.append(csvQuote(ls.joinToString("|") { it.code })).append(',')
            // Lines with no number at this station are skipped, so this list can be shorter than
            // the lines column and is not aligned with it position by position.
            val numbers = ls.mapNotNull { l -> Net.numberAt(p, l, st.id) }
            sb.append(csvQuote(numbers.joinToString("|"))).append(',')
                .append(csvQuote(st.name.tw)).append('\n')
        }
        return sb.toString().toByteArray()
    }

    /** 同じ id / name の駅は更新、無ければ追加。列名で判定（順は自由）。 */
    fun importCsv(p: Project, bytes: ByteArray): Project {
        // The BOM is stripped so the first header reads as "id" without an invisible prefix.
        val text = String(bytes).removePrefix("\uFEFF")
        val rows = parseCsv(text)
        if (rows.isEmpty()) return p
        // Headers are trimmed and lowercased, so "Name " matches name.
        val head = rows.first().map { it.trim().lowercase() }
        var stations = p.stations
        // New stations without x are placed in a row right of the current map, two grid steps
        // apart: with grid 40 and the rightmost station at x=400 they land at 480, 560 and so on.
        var autoX = (p.stations.maxOfOrNull { it.x } ?: 0f) + p.style.grid * 2
        for (r in rows.drop(1)) {
            if (r.all { it.isBlank() }) continue
            // A missing column or a short row reads as an empty string, which the checks below
            // treat as absent.
            fun col(k: String) = head.indexOf(k).let { if (it >= 0 && it < r.size) r[it] else "" }
            val id = col("id")
            // Rows with no value under name or main are skipped, even if they carry an id.
            val name = col("name").ifBlank { col("main") }
            if (name.isBlank()) continue
            val names = Names(name, col("ruby"), col("en"), col("zh"), col("ko"), col("tw"))
            // A null result from parseNum keeps the existing coordinate or falls back to the
            // default below.
            val x = parseNum(col("x"), -1e6f, 1e6f); val y = parseNum(col("y"), -1e6f, 1e6f)
            // Non-numeric door values become null; numbers outside 0..2 are clamped, so 5 becomes
            // 2.
            val door = col("door").toIntOrNull()?.coerceIn(0, 2)
            // Searches the running list, so a later row with the same id or main name updates a
            // station added by an earlier row instead of duplicating it.
            val match = stations.find { (id.isNotBlank() && it.id == id) || it.name.main == name }
            if (match != null) {
                stations = stations.map {
                    // All name fields are replaced from the row, so blank language columns clear
                    // existing translations; position and door are kept when their cells are
                    // empty.
                    if (it.id == match.id) it.copy(
                        x = x ?: it.x, y = y ?: it.y, name = names, doorSide = door ?: it.doorSide
                    ) else it
                }
            } else {
                stations = stations + Station(id.ifBlank { newId() }, x ?: autoX, y ?: 0f, names,
                    doorSide = door ?: 0)
                if (x == null) autoX += p.style.grid * 2
            }
        }
        return p.copy(stations = stations)
    }

    /**
     * A small state machine: inside quotes commas and newlines stay as text and a doubled quote
     * becomes one quote; outside, commas end a field, newlines end a row and carriage returns are
     * dropped, so CRLF parses like LF. The input "x ""y""",z yields x "y" and z.
     */
    private fun parseCsv(s: String): List<List<String>> {
        val rows = ArrayList<List<String>>(); var cur = ArrayList<String>()
        val f = StringBuilder(); var q = false; var i = 0
        while (i < s.length) {
            val c = s[i]
            when {
                q -> if (c == '"') { if (i + 1 < s.length && s[i + 1] == '"') { f.append('"'); i++ } else q = false } else f.append(c)
                else -> when (c) {
                    '"' -> q = true
                    ',' -> { cur.add(f.toString()); f.clear() }
                    '\n' -> { cur.add(f.toString()); f.clear(); rows.add(cur); cur = ArrayList() }
                    '\r' -> {}
                    else -> f.append(c)
                }
            }
            i++
        }
        // Adds the last row when the text lacks a final newline; a trailing newline leaves f and
        // cur empty, so no blank row follows.
        if (f.isNotEmpty() || cur.isNotEmpty()) { cur.add(f.toString()); rows.add(cur) }
        return rows
    }

    // ── 地図 ──
    /** 最長辺が maxSide を超えないよう倍率を抑える */
    private fun fit(w: Float, h: Float, scale: Float, maxSide: Int = 8192): Float {
        // A 3000-unit-wide map at scale 4 would be 12000 pixels, so the scale drops to 8192/3000,
        // about 2.73.
        var s = scale; if (max(w, h) * s > maxSide) s = maxSide / max(w, h); return s
    }

    fun mapPng(p: Project, scale: Float, transparent: Boolean): Bitmap {
        val b = MapRenderer.bounds(p); val pad = 60f
        val w = b.width() + pad * 2; val h = b.height() + pad * 2
        val s = fit(w, h, scale)
        // Each side is at least one pixel, since createBitmap rejects zero sizes.
        val bmp = Bitmap.createBitmap((w * s).toInt().coerceAtLeast(1),
            (h * s).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // When transparent, nothing is painted, so the bitmap keeps its initial clear pixels.
        if (!transparent) c.drawColor(p.style.background.toInt())
        // Scale comes first, so the translate is in map units: the bounds' top-left lands at (60,
        // 60).
        c.scale(s, s); c.translate(pad - b.left, pad - b.top)
        MapRenderer.draw(AndroidGfx(c), p, MapOpts())
        return bmp
    }

    fun mapSvg(p: Project): ByteArray {
        val b = MapRenderer.bounds(p); val pad = 60f
        // The SVG is sized in map units with no scale; the background goes to build rather than
        // being drawn.
        val g = SvgGfx(b.width() + pad * 2, b.height() + pad * 2)
        g.save(); g.translate(pad - b.left, pad - b.top)
        MapRenderer.draw(g, p, MapOpts()); g.restore()
        // 背景色は style のものを使う
        return g.build(p.style.background.toInt()).toByteArray()
    }

    fun pdf(w: Float, h: Float, draw: (Canvas) -> Unit): ByteArray {
        val doc = PdfDocument()
        // Pages are drawn at half size and shrunk further so the longer side stays within 3370: a
        // 10000-unit side would give 5000, so s becomes 0.337.
        var s = 1 / 2f; if (max(w, h) * s > 3370) s = 3370 / max(w, h)   // 大型は解像度を落とす
        val page = doc.startPage(PdfDocument.PageInfo.Builder(
            (w * s).toInt().coerceAtLeast(1), (h * s).toInt().coerceAtLeast(1), 1).create())
        page.canvas.scale(s, s)
        // The callback draws in unscaled units; the scale already set maps them onto the page.
        draw(page.canvas)
        doc.finishPage(page)
        val bos = ByteArrayOutputStream(); doc.writeTo(bos); doc.close()
        return bos.toByteArray()
    }

    fun mapPdf(p: Project): ByteArray {
        val b = MapRenderer.bounds(p); val pad = 60f
        // Same padding and origin shift as mapPng, but the background is always painted.
        return pdf(b.width() + pad * 2, b.height() + pad * 2) { c ->
            c.drawColor(p.style.background.toInt())
            c.translate(pad - b.left, pad - b.top)
            MapRenderer.draw(AndroidGfx(c), p, MapOpts())
        }
    }

    // ── ストリップ ──
    fun stripPng(p: Project, scale: Float): Bitmap {
        val c = p.strip
        // The strip's own width and height define the canvas, capped by fit like the map.
        val s = fit(c.width, c.height, scale)
        val bmp = Bitmap.createBitmap(
            (c.width * s).toInt(), (c.height * s).toInt(), Bitmap.Config.ARGB_8888)
        val cv = Canvas(bmp); cv.scale(s, s)
        StripRenderer.draw(AndroidGfx(cv), p)
        return bmp
    }
    fun stripSvg(p: Project): ByteArray {
        val g = SvgGfx(p.strip.width, p.strip.height)
        StripRenderer.draw(g, p)
        return g.build(null).toByteArray()
    }

    // ── 標識 ──
    fun drawSign(g: Gfx, p: Project, d: SignDesign) {
        // The token map is copied so adding _line leaves what Signs.tokens returned unchanged.
        val tk = HashMap(Signs.tokens(p, d)); tk["_line"] = d.line
        // An explicit line wins; otherwise the first line serving the sign's station supplies the
        // colors, and with neither a fixed blue with white text is used.
        val line = p.line(d.line) ?: p.station(d.station)?.let { Net.linesAt(p, it.id).firstOrNull() }
        val lc = line?.color ?: 0xFF0079C2; val on = line?.textColor ?: 0xFFFFFFFF
        // When ColorRef.parse yields null, no background rect is drawn.
        ColorRef.parse(d.bg, lc, on)?.let { g.rect(0f, 0f, d.w, d.h, d.radius, it.toInt()) }
        // 要素は標識の範囲にクリップしてから描く＝はみ出し防止
        g.save(); g.clipRect(0f, 0f, d.w, d.h)
        Elements.drawAll(g, d.elements, ElCtx(lc, on, tk, p, d.station))
        g.restore()
    }
    fun signPng(p: Project, d: SignDesign, scale: Float): Bitmap {
        // The sign's own size times scale, capped by fit and at least one pixel per side.
        val s = fit(d.w, d.h, scale)
        val bmp = Bitmap.createBitmap((d.w * s).toInt().coerceAtLeast(1),
            (d.h * s).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp); c.scale(s, s)
        drawSign(AndroidGfx(c), p, d)
        return bmp
    }
    fun signSvg(p: Project, d: SignDesign): ByteArray {
        val g = SvgGfx(d.w, d.h)
        drawSign(g, p, d)
        return g.build(null).toByteArray()
    }

    /** アイコンを背景なしの SVG に書き出す。プレースホルダトークンには見本値を差し込む。 */
    fun iconSvg(ic: CustomIcon, color: Long): ByteArray {
        val g = SvgGfx(ic.w, ic.h)
        // No project or station is passed, so only the sample tokens code, num and no resolve; the
        // text color is derived to contrast with the given color.
        Elements.drawAll(g, ic.elements, ElCtx(color,
            ColorRef.contrastOn(color), mapOf(
                "code" to "A", "num" to "01", "no" to "A01"), null, null))
        return g.build(null).toByteArray()
    }

    fun png(bmp: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    // ── ホーム用サムネイル（軽く・高速）──
    fun thumbnail(p: Project, w: Int, h: Int, night: Boolean): Bitmap {
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp); c.drawColor(p.style.background.toInt())
        // With no stations, returns the background-only bitmap before any bounds are measured.
        if (p.stations.isEmpty()) return bmp
        // Bounds are measured with the legend off so it does not affect framing, while drawing
        // still uses the unchanged project.
        val b = MapRenderer.bounds(p.copy(style = p.style.copy(showLegend = false)))
        val pad = 20f
        // The smaller ratio fits the whole map inside the padded box; the translates then center
        // the scaled bounds and move their origin there.
        val s = min((w - pad * 2) / b.width(), (h - pad * 2) / b.height())
        c.translate((w - b.width() * s) / 2, (h - b.height() * s) / 2)
        c.scale(s, s); c.translate(-b.left, -b.top)
        MapRenderer.draw(AndroidGfx(c), p,
            MapOpts())
        return bmp
    }

    // ── 設定 ──
    var theme: Int get() = prefs.getInt("theme", 0); set(v) { prefs.edit().putInt("theme", v).apply() }

    /** 動き低減の手動設定 */
    var reduceMotion: Boolean get() = prefs.getBoolean("reduceMotion", false)
        set(v) { prefs.edit().putBoolean("reduceMotion", v).apply() }

    var uiLang: String
        get() = prefs.getString("uiLang", null) ?: run {
            val l = Locale.getDefault()
            when {
                l.language == "ja" -> "ja"
                l.language == "zh" && (l.script == "Hant" || l.country in setOf("TW", "HK", "MO")) -> "tw"
                else -> "zh"
            }
        }
        set(v) { prefs.edit().putString("uiLang", v).apply() }
    /** 表示の主言語（既定は日本語） */
    var displayLang: String
        get() = prefs.getString("displayLang", "ja") ?: "ja"
        set(v) { prefs.edit().putString("displayLang", v).apply() }
    /** 既定のグリッド幅 */
    var defaultGrid: Float
        get() = prefs.getFloat("grid", 40f); set(v) { prefs.edit().putFloat("grid", v).apply() }
    /**
     * Setters use apply, so the write reaches disk in the background while getters see the new
     * value at once.
     */
    var haptics: Boolean get() = prefs.getBoolean("haptics", true)
        set(v) { prefs.edit().putBoolean("haptics", v).apply() }
    /** 起動スプラッシュの再生有無 */
    var splash: Boolean get() = prefs.getBoolean("splash", true)
        set(v) { prefs.edit().putBoolean("splash", v).apply() }
    /** 初回起動か */
    var firstRun: Boolean get() = prefs.getBoolean("firstRun", true)
        set(v) { prefs.edit().putBoolean("firstRun", v).apply() }

    /**
     * Always quotes and doubles inner quotes, so commas, quotes and newlines in names survive a
     * round trip through parseCsv.
     */
    private fun csvQuote(s: String): String =
        "\"" + s.replace("\"", "\"\"") + "\""
}
