/*
 * Resolves font keys to Android Typefaces, combining a fixed catalogue of bundled font resources
 * with user-imported font files kept in a "fonts" folder under the app's files directory. init
 * must run first: it stores the application context and reads the fonts.json registry, and
 * typeface, importFont and removeUser all depend on that context. all merges both sources into
 * FontDef entries, def and label resolve keys against that merge, and typeface loads each key and
 * weight once and keeps the result. Imports and removals update the in-memory list and then
 * rewrite fonts.json.
 */
package com.dorletro.metro.font

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.dorletro.metro.R
import com.dorletro.metro.model.newId
import java.io.File
import kotlin.math.abs
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

object Fonts {
    /**
     * Matches the key of builtIn's first entry, which is also what def returns for unknown keys.
     */
    const val DEFAULT = "lksans"

    /** 内置字体；找不到 key 时回落第一个 */
    val builtIn: List<FontDef> = listOf(
        FontDef(
            "lksans", "LK Sans", "LK Sans", FontCat.SANS,
            listOf(
                300 to R.font.lksans_light,
                400 to R.font.lksans_regular,
                700 to R.font.lksans_bold,
                900 to R.font.lksans_black,
            ),
            licenseFile = "lksans-OFL.txt",
            author = "LK Studio · Adobe (CJK)",
            note = "LK Studio 品牌字体，中日韩英",
        ),
        FontDef(
            "biz_ud", "BIZ UDPGothic", "BIZ UDPGothic", FontCat.SIGN,
            listOf(
                400 to R.font.biz_udpgothic_regular,
                700 to R.font.biz_udpgothic_bold,
            ),
            licenseFile = "bizudpgothic-OFL.txt",
            author = "Morisawa",
            note = "UD 黑体，适合标识与站名",
        ),
        FontDef(
            "barlow", "Barlow", "Barlow", FontCat.SIGN,
            listOf(600 to R.font.barlow_semibold, 700 to R.font.barlow_bold),
            licenseFile = "barlow-OFL.txt",
            author = "Jeremy Tribby",
            note = "路标风英文",
        ),
        FontDef(
            "barlow_cond", "Barlow Condensed", "Barlow Condensed", FontCat.SIGN,
            listOf(600 to R.font.barlow_condensed_semibold, 700 to R.font.barlow_condensed_bold),
            licenseFile = "barlowcondensed-OFL.txt",
            author = "Jeremy Tribby",
            note = "窄体数字与站号",
        ),
        FontDef(
            "dseg7", "DSEG7 Classic", "DSEG7 Classic", FontCat.SEGMENT,
            listOf(400 to R.font.dseg7_classic, 700 to R.font.dseg7_classic_bold),
            licenseFile = "dseg-OFL.txt",
            author = "keshikan",
            note = "7 段数码管，时钟",
        ),
        FontDef(
            "dseg14", "DSEG14 Classic", "DSEG14 Classic", FontCat.SEGMENT,
            listOf(400 to R.font.dseg14_classic, 700 to R.font.dseg14_classic_bold),
            licenseFile = "dseg-OFL.txt",
            author = "keshikan",
            note = "14 段字母数码管",
        ),
        FontDef(
            "unifont", "Unifont 16 点阵", "Unifont", FontCat.PIXEL,
            listOf(400 to R.font.unifont_cjk),
            license = "SIL OFL 1.1 / GPL-2.0+ 字体嵌入例外（双许可，中日韩子集）",
            licenseFile = "unifont-OFL.txt",
            author = "Roman Czyborra, Paul Hardy 等",
            note = "16×16 点阵，中日韩全覆盖，走马灯首选",
        ),
        FontDef(
            "dotgothic16", "DotGothic16", "DotGothic16", FontCat.PIXEL,
            listOf(400 to R.font.dotgothic16),
            licenseFile = "dotgothic16-OFL.txt",
            author = "Fontworks",
            note = "日文点阵风",
        ),
        FontDef(
            "doto_round", "Doto 圆点", "Doto", FontCat.LCD,
            listOf(800 to R.font.doto_round),
            licenseFile = "doto-OFL.txt",
            author = "Óliver Lalan",
            note = "圆点阵列",
        ),
        FontDef(
            "doto_square", "Doto 方点", "Doto", FontCat.LCD,
            listOf(800 to R.font.doto_square),
            licenseFile = "doto-OFL.txt",
            author = "Óliver Lalan",
            note = "方点阵列",
        ),
        FontDef(
            "share_tech_mono", "Share Tech Mono", "Share Tech Mono", FontCat.LCD,
            listOf(400 to R.font.share_tech_mono),
            licenseFile = "sharetechmono-OFL.txt",
            author = "Carrois",
            note = "LCD 等宽",
        ),
        FontDef(
            "vt323", "VT323", "VT323", FontCat.LCD,
            listOf(400 to R.font.vt323),
            licenseFile = "vt323-OFL.txt",
            author = "Peter Hull",
            note = "终端点阵",
        ),
        FontDef(
            "sixtyfour", "Sixtyfour", "Sixtyfour", FontCat.LCD,
            listOf(400 to R.font.sixtyfour),
            licenseFile = "sixtyfour-OFL.txt",
            author = "Jens Kutilek",
            note = "CRT 风",
        ),
        FontDef(
            "orbitron", "Orbitron", "Orbitron", FontCat.LCD,
            listOf(700 to R.font.orbitron_bold),
            licenseFile = "orbitron-OFL.txt",
            author = "Matt McInerney",
            note = "未来感几何",
        ),
        FontDef(
            "silkscreen", "Silkscreen", "Silkscreen", FontCat.PIXEL,
            listOf(400 to R.font.silkscreen),
            licenseFile = "silkscreen-OFL.txt",
            author = "Jason Kottke",
            note = "小号像素",
        ),
        FontDef(
            "press_start", "Press Start 2P", "Press Start 2P", FontCat.PIXEL,
            listOf(400 to R.font.press_start_2p),
            licenseFile = "pressstart2p-OFL.txt",
            author = "CodeMan38",
            note = "8×8 像素",
        ),
        FontDef(
            "micro5", "Micro 5", "Micro 5", FontCat.PIXEL,
            listOf(400 to R.font.micro5),
            licenseFile = "micro5-OFL.txt",
            author = "Robey Pointer",
            note = "5 点高极小像素",
        ),
        FontDef(
            "jersey10", "Jersey 10", "Jersey 10", FontCat.PIXEL,
            listOf(400 to R.font.jersey10),
            licenseFile = "jersey10-OFL.txt",
            author = "Sarah Cadigan-Fried",
            note = "粗像素",
        ),
    )

    /**
     * Keyed by "key@weight", for example "vt323@700". A failed load stores Typeface.DEFAULT here
     * too, so it is not retried until removeUser drops the entry.
     */
    private val cache = HashMap<String, Typeface>()

    /** 用户字体列表（init 加载，导入/删除时落盘 fonts.json） */
    private var user: List<UserFont> = emptyList()
    /**
     * Set only by init; reading it before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appCtx: Context
    /**
     * ignoreUnknownKeys lets fonts.json carry fields that UserFont doesn't declare without failing
     * the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * A missing fonts.json, or any read or parse failure, leaves the user list empty instead of
     * throwing; the registry file itself is not changed.
     */
    fun init(ctx: Context) {
        appCtx = ctx.applicationContext
        user = try {
            File(appCtx.filesDir, "fonts/fonts.json")
                .takeIf { it.exists() }
                ?.let { json.decodeFromString(ListSerializer(UserFont.serializer()), it.readText()) }
                ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    /** 自带 + 用户导入 */
    @Synchronized
    fun all(): List<FontDef> = builtIn + user.map {
        // Imported fonts get key "u:" plus their id and use their name as both labels. They also
        // carry the stored file name, which is how typeface tells them apart from bundled fonts.
        FontDef(
            "u:${it.id}", it.name, it.name, FontCat.USER,
            license = "用户导入（请自行确认许可）", userFile = it.file,
        )
    }

    /**
     * Rebuilds the merged list on every call. An unknown or removed key such as "u:gone" yields
     * the first built-in entry, so label("u:gone") returns "LK Sans".
     */
    fun def(key: String): FontDef = all().firstOrNull { it.key == key } ?: builtIn[0]

    fun label(key: String): String = def(key).label

    @Synchronized
    fun typeface(key: String, weight: Int = 400): Typeface {
        // Weight is part of the key, so weights 400 and 700 of one font are loaded and cached
        // separately.
        val ck = "$key@$weight"
        cache[ck]?.let { return it }
        val d = def(key)
        val tf = try {
            if (d.userFile.isNotBlank()) {
                // User fonts are single files, so any weight of 600 or more is served by asking
                // the platform for a bold style of that file.
                val base = Typeface.createFromFile(File(appCtx.filesDir, "fonts/${d.userFile}"))
                if (weight >= 600) Typeface.create(base, Typeface.BOLD) else base
            } else {
                // 取权重最接近的真实字重文件
                val (fw, fid) = d.files.minByOrNull { abs(it.first - weight) }!!
                val base = ResourcesCompat.getFont(appCtx, fid) ?: Typeface.DEFAULT
                // 单字重做粗体时合成加粗（点阵/数码管除外）
                if (weight >= 700 && fw < 600 && d.files.size == 1 &&
                    d.cat != FontCat.PIXEL && d.cat != FontCat.SEGMENT) {
                    Typeface.create(base, Typeface.BOLD)
                } else base
            }
        } catch (_: Exception) {
            // Any load error falls back to the system default face instead of propagating; this
            // value is then cached like a real result.
            Typeface.DEFAULT
        }
        cache[ck] = tf
        return tf
    }

    /** 导入用户字体：校验 sfnt 文件头（ttf/otf/ttc），通过后落盘 + 登记 fonts.json */
    fun importFont(name: String, bytes: ByteArray, ext: String): UserFont {
        // Fewer than four bytes gives an empty header, which matches no signature and fails the
        // check.
        val head = if (bytes.size >= 4) bytes.copyOfRange(0, 4) else ByteArray(0)
        val valid = head.contentEquals(byteArrayOf(0, 1, 0, 0)) ||        // ttf 1.0
            listOf("OTTO", "true", "ttcf", "typ1").any { head.contentEquals(it.toByteArray(Charsets.US_ASCII)) }
        // Throws IllegalArgumentException with "not a font" when the first four bytes match none
        // of the five accepted signatures or the data is under 256 bytes; nothing is written in
        // that case.
        require(valid && bytes.size >= 256) { "not a font" }
        val dir = File(appCtx.filesDir, "fonts").apply { mkdirs() }
        val id = newId()
        // ext is used as given, so the stored name is the new id plus whatever extension the
        // caller passed.
        val fn = "$id.$ext"
        val f = File(dir, fn)
        f.writeBytes(bytes)
        try {
            // The header check alone doesn't prove the file parses. If parsing fails, the
            // just-written file is deleted and the exception rethrown, so no stray file or
            // registry entry is left behind.
            Typeface.createFromFile(f)  // 真校验能否解析
        } catch (e: Exception) {
            f.delete()
            throw e
        }
        val uf = UserFont(id, name, fn)
        // The list is only extended after the parse succeeds, and it is saved right after, so
        // memory and fonts.json agree.
        user = user + uf
        saveUser()
        return uf
    }

    /** 删用户字体（key 须 "u:$id"）；删文件 + 落盘 + 清缓存 */
    fun removeUser(key: String) {
        // removePrefix leaves a key without "u:" unchanged, and the lookup then compares that key
        // directly with the ids.
        val id = key.removePrefix("u:")
        // An id not in the list returns without deleting any file, touching the cache or saving.
        val f = user.firstOrNull { it.id == id } ?: return
        File(appCtx.filesDir, "fonts/${f.file}").delete()
        user = user - f
        // Drops the cache entries under this exact key, for every weight that was loaded.
        cache.keys.filter { it.startsWith("$key@") }.forEach { cache.remove(it) }
        saveUser()
    }

    private fun saveUser() {
        // Rewrites the whole registry from the current in-memory list, and creates the folder
        // first in case nothing has been imported yet.
        val dir = File(appCtx.filesDir, "fonts").apply { mkdirs() }
        File(dir, "fonts.json").writeText(
            json.encodeToString(ListSerializer(UserFont.serializer()), user)
        )
    }

    /**
     * Because this when is an expression over the enum, it must cover every FontCat, so adding a
     * category fails compilation until a label is added here.
     */
    fun catLabel(c: FontCat) = when (c) {
        FontCat.SIGN -> "标识"
        FontCat.LCD -> "LCD"
        FontCat.PIXEL -> "点阵"
        FontCat.SEGMENT -> "数码管"
        FontCat.SANS -> "无衬线"
        FontCat.USER -> "已导入"
    }

}
