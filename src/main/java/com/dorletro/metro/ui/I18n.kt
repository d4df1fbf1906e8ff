/*
 * Translates Simplified Chinese source strings into Traditional Chinese or Japanese at runtime.
 * init loads both dictionaries from assets and sets lang, and t then looks up the current
 * language's map, falling back to the source text.
 */
package com.dorletro.metro.ui

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import org.json.JSONObject

/**
 * 内置多语言翻译表。源语言为简体中文，繁体/日文为运行期从 assets 读入的翻译字典。
 */
object I18n {
    val LANGS = listOf("zh" to "简体中文", "tw" to "繁體中文", "ja" to "日本語")

    var lang by mutableStateOf("zh")
    private var maps: Map<String, Map<String, String>> = emptyMap()

    /** 启动时调用：读入各语言字典并定当前语言。 */
    fun init(ctx: Context, l: String) {
        maps = listOf("tw", "ja").associateWith { k ->
            try {
                // A missing or malformed asset leaves that language with an empty map, so every
                // lookup for it returns the Chinese text.
                val o = JSONObject(ctx.assets.open("i18n/$k.json").use { it.readBytes().toString(Charsets.UTF_8) })
                o.keys().asSequence().associateWith { o.getString(it) }
            } catch (e: Exception) {
                emptyMap()
            }
        }
        // Any code not in LANGS, such as "en", falls back to "zh".
        lang = if (l in LANGS.map { it.first }) l else "zh"
    }

    /** 翻译：当前即中文或缺词 → 回退中文原文。 */
    fun t(s: String): String {
        val l = lang
        if (l == "zh" || s.isEmpty()) return s
        return maps[l]?.get(s) ?: s
    }

    /** 带占位的格式化（`{0}` 替换）。先按语言翻译模板，再代入参数。 */
    fun t(s: String, vararg a: Any): String =
        a.foldIndexed(t(s)) { i, acc, v -> acc.replace("{$i}", v.toString()) }

    /** 网页导出文案语言：日文用 ja，其余用 zh。 */
    val siteLang: String get() = if (lang == "ja") "ja" else "zh"
}

/** 翻译当前界面语言的文案；有参数时代入 `{0}`、`{1}`……（见 [I18n.t]）。 */
fun tr(s: String, vararg a: Any): String = if (a.isEmpty()) I18n.t(s) else I18n.t(s, *a)
