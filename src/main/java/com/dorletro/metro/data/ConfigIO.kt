/*
 * Turns parts of a Project into a tagged JSON settings file and merges such a file back into a
 * copy of a Project, and packs or unpacks a zip of all saved projects, icons, fonts and
 * preferences. export writes a header (lkmetro, kind, version, from) plus one section per kind, or
 * every section for bundle. import checks that header, takes only the sections allowed by expect,
 * re-points line and station ids the target project lacks, and returns the result through
 * Sanitize.project. restore first reads every zip entry into memory, then applies projects, icons,
 * fonts and preferences in that order.
 */
package com.dorletro.metro.data

import android.content.Context
import com.dorletro.metro.font.Fonts
import com.dorletro.metro.font.UserFont
import com.dorletro.metro.model.AnnounceConfig
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.model.LcdConfig
import com.dorletro.metro.model.LedConfig
import com.dorletro.metro.model.MapStyle
import com.dorletro.metro.model.Migrate
import com.dorletro.metro.model.Names
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Sanitize
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.model.StripConfig
import com.dorletro.metro.model.newId
import com.dorletro.metro.model.parseNum
import com.dorletro.metro.render.Library
import com.dorletro.metro.ui.tr
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * 设置文件（.lkcfg）的导出/导入，以及全量备份/恢复。
 * 同一种格式既能只包单个工具（style/strip/lcd/led/announce/sign），也能带城市名、贴纸、自定义图标（bundle）。
 */
object ConfigIO {

    const val EXT = "lkcfg"
    /**
     * ignoreUnknownKeys lets files carrying extra keys still decode, and encodeDefaults writes
     * every field even when it equals its default, so each section is complete on its own.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; prettyPrint = true; isLenient = true; allowSpecialFloatingPointValues = true }

    /** kind -> 中文名（导入时报错、默认文件名都用它） */
    val kinds: Map<String, String> get() = mapOf("map_style" to tr("线路图样式"), "strip" to tr("单线图"), "lcd" to "LCD",
        "led" to tr("走马灯"), "announce" to tr("报站"), "sign" to tr("贴纸"), "bundle" to tr("全部设置"))

    /**
     * A blank project name falls back to "LK Metro" and an unknown kind is used as given, e.g.
     * kind "foo" with a blank name gives "LK Metro-foo.lkcfg".
     */
    fun fileName(kind: String, p: Project) =
        "${p.name.ifBlank { "LK Metro" }}-${kinds[kind] ?: kind}.$EXT"

    /** 把 p 的对应部分打包。贴纸要 signId，只导出那一张。 */
    fun export(kind: String, p: Project, signId: String? = null): ByteArray {
        // Section keys must match the keys import looks up with has().
        fun put(b: JsonObjectBuilder) {
            // import rejects any version above 1, so raising this number also needs import to
            // accept it.
            b.put("lkmetro", "config"); b.put("kind", kind); b.put("version", 1); b.put("from", p.name)
            when (kind) {
                "map_style" -> b.put("map_style", json.encodeToJsonElement(MapStyle.serializer(), p.style))
                "strip" -> b.put("strip", json.encodeToJsonElement(StripConfig.serializer(), p.strip))
                "lcd" -> b.put("lcd", json.encodeToJsonElement(LcdConfig.serializer(), p.lcd))
                "led" -> b.put("led", json.encodeToJsonElement(LedConfig.serializer(), p.led))
                "announce" -> b.put("announce", json.encodeToJsonElement(AnnounceConfig.serializer(), p.announce))
                "sign" -> p.signs.firstOrNull { it.id == signId }?.let {
                    // If no sign matches signId, no "sign" key is written and importing the file
                    // ends with the nothing-to-import error.
                    b.put("sign", json.encodeToJsonElement(SignDesign.serializer(), it))
                }
                "bundle" -> {
                    // Bundle is the only kind that writes city, the plural "signs" list and icons;
                    // import reads city and icons only when expect is null.
                    b.put("map_style", json.encodeToJsonElement(MapStyle.serializer(), p.style))
                    b.put("strip", json.encodeToJsonElement(StripConfig.serializer(), p.strip))
                    b.put("lcd", json.encodeToJsonElement(LcdConfig.serializer(), p.lcd))
                    b.put("led", json.encodeToJsonElement(LedConfig.serializer(), p.led))
                    b.put("announce", json.encodeToJsonElement(AnnounceConfig.serializer(), p.announce))
                    b.put("city", json.encodeToJsonElement(Names.serializer(), p.city))
                    b.put("signs", json.encodeToJsonElement(ListSerializer(SignDesign.serializer()), p.signs))
                    b.put("icons", json.encodeToJsonElement(ListSerializer(CustomIcon.serializer()), p.icons))
                }
            }
        }
        // buildJsonObject takes the local put as its builder block; the string is encoded as
        // UTF-8, matching the UTF-8 decode in import.
        return json.encodeToString(JsonObject.serializer(), buildJsonObject(::put)).toByteArray()
    }

    /**
     * project is the merged and sanitized copy; message names every section that was taken.
     */
    class Result(val project: Project, val message: String)

    /** 导入并 Sanitize。贴纸=追加（id 全换新、失效引用回退到本项目现有的站/线）。 */
    fun import(bytes: ByteArray, p: Project, expect: String? = null): Result {
        /**
         * Bad JSON, or a top-level value that is not an object, becomes IllegalArgumentException
         * with a user-facing message, like every other rejection here.
         */
        val o = try { json.parseToJsonElement(bytes.toString(Charsets.UTF_8)).jsonObject }
                catch (_: Exception) { throw IllegalArgumentException(tr("不是有效的设置文件")) }
        /**
         * A file without the config marker but with a "stations" key gets a separate message
         * pointing to the project import.
         */
        if (o["lkmetro"]?.jsonPrimitive?.content != "config") {
            if ("stations" in o) throw IllegalArgumentException(tr("这是项目文件，请在首页用「导入」打开"))
            throw IllegalArgumentException(tr("不是 LK Metro 设置文件"))
        }
        val kind = o["kind"]?.jsonPrimitive?.content ?: ""
        val ver = o["version"]?.jsonPrimitive?.int ?: 1
        if (ver > 1) throw IllegalArgumentException(tr("设置文件版本较新，请先更新 App"))
        /**
         * A bundle passes on any page; e.g. with expect "lcd" a "led" file is rejected, while a
         * bundle is accepted and has() then keeps only its "lcd" section.
         */
        if (expect != null && kind != expect && kind != "bundle")
            throw IllegalArgumentException(tr("这是「{0}」的设置，请到「{0}」页面导入", kinds[kind] ?: kind))

        var np = p
        val done = ArrayList<String>()
        /**
         * With expect null every present key counts; with expect "sign" both "sign" and "signs"
         * count; otherwise only the key equal to expect does.
         */
        fun has(k: String) = k in o && (expect == null || expect == k || (expect == "sign" && k == "signs"))
        /**
         * Each tool section replaces that whole config on np and adds a label to done.
         */
        if (has("map_style")) { np = np.copy(style = json.decodeFromJsonElement(MapStyle.serializer(), o.getValue("map_style"))); done += tr("线路图样式") }
        if (has("strip")) {
            val s = json.decodeFromJsonElement(StripConfig.serializer(), o.getValue("strip"))
            // Line and station ids from the file are kept only when they exist in np; otherwise
            // the project's current strip values stay.
            val line = if (np.line(s.line) != null) s.line else np.strip.line
            val cur = if (np.station(s.current) != null) s.current else np.strip.current
            np = np.copy(strip = s.copy(line = line, current = cur)); done += tr("单线图")
        }
        if (has("lcd")) { np = np.copy(lcd = json.decodeFromJsonElement(LcdConfig.serializer(), o.getValue("lcd"))); done += "LCD" }
        if (has("led")) { np = np.copy(led = json.decodeFromJsonElement(LedConfig.serializer(), o.getValue("led"))); done += tr("走马灯") }
        if (has("announce")) { np = np.copy(announce = json.decodeFromJsonElement(AnnounceConfig.serializer(), o.getValue("announce"))); done += tr("报站") }
        // 城市名只在全量导入时带
        if (expect == null && "city" in o) np = np.copy(city = json.decodeFromJsonElement(Names.serializer(), o.getValue("city")))
        /**
         * Signs are appended, never replaced, and fixSign gives each a new id, so importing the
         * same file twice yields two copies.
         */
        if (has("sign")) { val d = json.decodeFromJsonElement(SignDesign.serializer(), o.getValue("sign")); np = np.copy(signs = np.signs + fixSign(np, d)); done += tr("贴纸") }
        if (has("signs")) {
            val ds = json.decodeFromJsonElement(ListSerializer(SignDesign.serializer()), o.getValue("signs"))
            // An empty list appends nothing and adds no label.
            if (ds.isNotEmpty()) { np = np.copy(signs = np.signs + ds.map { fixSign(np, it) }); done += tr("{0} 张贴纸", ds.size) }
        }
        /**
         * Icons merge by id with existing ones winning, the reverse of restore, and add no label.
         */
        if (expect == null && "icons" in o) {
            val ls = json.decodeFromJsonElement(ListSerializer(CustomIcon.serializer()), o.getValue("icons"))
            val have = np.icons.mapTo(HashSet()) { it.id }
            np = np.copy(icons = np.icons + ls.filter { it.id !in have })
        }
        /**
         * For example a bundle imported on the sign page with an empty signs list reaches here.
         */
        if (done.isEmpty()) throw IllegalArgumentException(tr("文件里没有可导入的内容"))
        /**
         * Sanitize.project runs once over the fully merged project, after all sections are
         * applied.
         */
        return Result(Sanitize.project(np), tr("已导入：") + done.joinToString("、"))
    }

    /** 贴纸换新 id；站/线引用在本项目里找不到时回退到第一个站/线（都没有则为空）。 */
    private fun fixSign(np: Project, d: SignDesign) = d.copy(
        id = newId(),
        station = if (np.station(d.station) != null) d.station else np.stations.firstOrNull()?.id ?: "",
        line = if (np.line(d.line) != null) d.line else np.lines.firstOrNull()?.id ?: "")

    // ── 全量备份（所有项目 + 自定义图标 + 字体 + 偏好）──

    class Restore(val projects: Int, val icons: Int, val fonts: Int)

    /**
     * Locale.US keeps the stamp's digits ASCII; minute resolution means two backups in the same
     * minute share a name.
     */
    fun backupName() = tr("LKMetro-备份-") + SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date()) + ".lkbackup"

    fun backup(ctx: Context): ByteArray {
        val bos = ByteArrayOutputStream()
        // use closes the zip stream, which finishes the archive, so bos is read only after this
        // block.
        ZipOutputStream(bos).use { z ->
            fun put(path: String, bytes: ByteArray) {
                z.putNextEntry(ZipEntry(path)); z.write(bytes); z.closeEntry()
            }
            // restore checks only that this marker entry exists.
            put("lkmetro-backup.json", buildJsonObject {
                put("lkmetro", "backup"); put("version", 1); put("time", System.currentTimeMillis())
            }.toString().toByteArray())
            // Only .json files directly under Repo.root are taken; a null listing skips projects
            // entirely.
            Repo.root.listFiles { f: File -> f.extension == "json" }?.forEach { put("projects/${it.name}", it.readBytes()) }
            File(ctx.filesDir, "icons.json").let { if (it.exists()) put("icons.json", it.readBytes()) }
            // 字体目录下的文件（含索引 fonts.json）一起存
            File(ctx.filesDir, "fonts").listFiles()?.forEach { put("fonts/${it.name}", it.readBytes()) }
            // Values are stored as JSON primitives; restore reads them back through their string
            // content.
            put("prefs.json", buildJsonObject {
                put("theme", Repo.theme); put("reduceMotion", Repo.reduceMotion)
                put("grid", Repo.defaultGrid); put("haptics", Repo.haptics); put("splash", Repo.splash)
            }.toString().toByteArray())
        }
        return bos.toByteArray()
    }

    /** 恢复：图标/字体同 id 以备份为准，不删现有；坏项目跳过不中断。 */
    fun restore(ctx: Context, bytes: ByteArray): Restore {
        // Entries are keyed by name, so a later duplicate name overwrites an earlier one.
        val entries = HashMap<String, ByteArray>()
        var total = 0L
        ZipInputStream(bytes.inputStream()).use { z ->
            var e = z.nextEntry
            while (e != null) {
                // nextEntry 到流尾会返回 null，不是抛异常
                if (!e.isDirectory && !e.name.contains("..")) {
                    val b = z.readBytes()
                    total += b.size
                    // The cap counts uncompressed bytes across all kept entries, checked after
                    // each entry is fully read: once the running total passes 1_073_741_824 bytes
                    // (1 GiB) the restore stops with nothing applied.
                    if (total > 1_073_741_824L) throw IllegalArgumentException(tr("不是 LK Metro 备份文件"))
                    entries[e.name] = b
                }
                e = z.nextEntry
            }
        }
        if ("lkmetro-backup.json" !in entries) throw IllegalArgumentException(tr("不是 LK Metro 备份文件"))

        var nProj = 0
        // Each project is decoded, passed through Migrate.project and saved; a failing file is
        // skipped and nProj counts only saved ones.
        entries.filterKeys { it.startsWith("projects/") && it.endsWith(".json") }.forEach { (_, b) ->
            try {
                Repo.save(Migrate.project(Repo.json.decodeFromString(Project.serializer(), b.toString(Charsets.UTF_8))))
                nProj++
            } catch (_: Exception) { /* 坏文件不中断全局 */ }
        }
        var nIcons = 0
        // This decode sits outside any try, so an error here leaves restore after projects are
        // already saved.
        entries["icons.json"]?.let {
            val ls = Repo.json.decodeFromString(ListSerializer(CustomIcon.serializer()), it.toString(Charsets.UTF_8))
                .map { i -> Sanitize.icon(i) }
            // Backup icons replace same-id ones and go at the end, e.g. current [a, b] with backup
            // [b', c] gives [a, b', c].
            Repo.saveIcons(ctx, Library.icons.filter { c -> ls.none { it.id == c.id } } + ls)
            nIcons = ls.size
        }
        var nFonts = 0
        val fdir = File(ctx.filesDir, "fonts").also { it.mkdirs() }
        entries["fonts/fonts.json"]?.let { ib ->
            val incoming = Repo.json.decodeFromString(ListSerializer(UserFont.serializer()), ib.toString(Charsets.UTF_8))
            // An empty index writes no font files, even when fonts/ entries are present.
            if (incoming.isNotEmpty()) {
                val idxFile = File(fdir, "fonts.json")
                val cur: List<UserFont> = if (idxFile.exists())
                    Repo.json.decodeFromString(ListSerializer(UserFont.serializer()), idxFile.readText()) else emptyList()
                // Only files the incoming index names are written; a named file missing from the
                // zip is skipped but stays in the index.
                incoming.forEach { f -> entries["fonts/${f.file}"]?.let { b -> File(fdir, f.file).writeBytes(b) } }
                idxFile.writeText(Repo.json.encodeToString(ListSerializer(UserFont.serializer()),
                    cur.filter { c -> incoming.none { it.id == c.id } } + incoming))
                nFonts = incoming.size
                // Fonts.init runs after the merged index is written.
                Fonts.init(ctx)
            }
        }
        entries["prefs.json"]?.let {
            try {
                val o = Repo.json.parseToJsonElement(it.toString(Charsets.UTF_8)).jsonObject
                // Theme is clamped to 0..2; strict boolean parsing accepts only "true" or "false",
                // and other values leave a setting unchanged.
                o["theme"]?.jsonPrimitive?.content?.toIntOrNull()?.let { v -> Repo.theme = v.coerceIn(0, 2) }
                o["reduceMotion"]?.jsonPrimitive?.content?.toBooleanStrictOrNull()?.let { v -> Repo.reduceMotion = v }
                o["grid"]?.jsonPrimitive?.content?.let { s -> parseNum(s, 10f, 100f) }?.let { v -> Repo.defaultGrid = v }
                o["haptics"]?.jsonPrimitive?.content?.toBooleanStrictOrNull()?.let { v -> Repo.haptics = v }
                o["splash"]?.jsonPrimitive?.content?.toBooleanStrictOrNull()?.let { v -> Repo.splash = v }
            } catch (_: Exception) { /* 偏好解析不中断 */ }
        }
        // Icon and font counts are the sizes of the backup lists, not how many were new.
        return Restore(nProj, nIcons, nFonts)
    }
}
