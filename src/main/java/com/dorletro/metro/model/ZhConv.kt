/*
 * Converts Simplified Chinese to Taiwan Traditional by matching the longest phrase first and
 * falling back to single characters. load must be given the gzip table first; until then ready is
 * false and s2tw returns its input unchanged. load fills new maps, then assigns them to the
 * volatile fields and clears the result cache, so results from the previous table are dropped.
 */
package com.dorletro.metro.model

import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream

/**
 * 简繁转换（简体 → 繁体台湾正体，按词组 + 单字）。
 */
object ZhConv {
    @Volatile private var chars: Map<Char, String> = emptyMap()
    @Volatile private var phrases: Map<String, String> = emptyMap()
    /**
     * The length of the longest phrase key, which caps how wide a window s2tw tries.
     */
    @Volatile private var maxLen = 1
    private val cache = ConcurrentHashMap<String, String>()

    val ready get() = chars.isNotEmpty()

    /** 数据是 gzip 压缩的 TSV：每行「C/P \t 简 \t 繁」，C 为单字，P 为词组 */
    fun load(gz: ByteArray) {
        val c = HashMap<Char, String>(8192)
        val p = HashMap<String, String>(16384)
        var ml = 1
        GZIPInputStream(ByteArrayInputStream(gz)).bufferedReader().forEachLine { line ->
            val a = line.split('\t')
            if (a.size != 3) return@forEachLine
            if (a[0] == "C" && a[1].length == 1) c[a[1][0]] = a[2]
            else if (a[0] == "P") { p[a[1]] = a[2]; if (a[1].length > ml) ml = a[1].length }
        }
        chars = c; phrases = p; maxLen = ml; cache.clear()
    }

    /** 简 → 繁（台湾正体 + 词组）。没数据时原样返回 */
    fun s2tw(s: String): String {
        if (s.isEmpty() || chars.isEmpty()) return s
        cache[s]?.let { return it }
        val out = StringBuilder(s.length)
        var i = 0
        while (i < s.length) {
            var hit = false
            // 从长到短试词组，两字起（单字走下面），避免把多字词组拆了
            val maxTry = minOf(maxLen, s.length - i)
            for (l in maxTry downTo 2) {
                val w = s.substring(i, i + l)
                phrases[w]?.let { out.append(it); i += l; hit = true; break }
            }
            if (!hit) { out.append(chars[s[i]] ?: s[i]); i++ }
        }
        val r = out.toString()
        // Once 4096 strings are cached, new results are still returned but no longer stored.
        if (cache.size < 4096) cache[s] = r
        return r
    }
}
