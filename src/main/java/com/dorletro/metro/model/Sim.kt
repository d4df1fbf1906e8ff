/*
 * Advances a train through a line's stops in fixed steps and turns that position into a flat map
 * of strings. step and jump only return new SimSettings values. tokens reads those settings,
 * clamps the index through clampIndex and writes language-suffixed keys for every language.
 * withBase then fills the base keys in MULTI from one suffix, and forLang and forSpeech can
 * re-resolve an existing map for another language.
 */
package com.dorletro.metro.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 決定論的シミュレータ。乱数や経過時間で動かさない。
 * フェーズ = DEPART(0) → SOON(1) → STOP(2) → (次駅で) DEPART(0) …
 * トークンは日本語・ルビ・英・中・台・韓を持ち、基本キーは表示言語の接尾辞 (_en/_ko/_zh/_tw/_ja) で解決する。
 */
object Sim {
    /**
     * step compares phases with < and >, so these values must stay in ascending order.
     */
    const val DEPART = 0
    const val SOON = 1
    const val STOP = 2

    /** 表示言語に合わせて接尾辞付きトークンから解決される基本キー。 */
    val MULTI = listOf("next", "cur", "dest", "line", "type", "city", "door", "transfer", "terminal", "terminal_msg")

    /**
     * Falls back to the project's first line, and returns 0 when there are no lines or no stops.
     */
    fun clampIndex(p: Project, s: SimSettings): Int {
        val line = p.line(s.line) ?: p.lines.firstOrNull() ?: return 0
        val n = Net.stops(p, line, s.reverse).size
        if (n == 0) return 0
        // Loop lines wrap with a non-negative modulo, e.g. index -1 with 5 stops gives ((-1 % 5) +
        // 5) % 5 = 4, while other lines clamp to 0..n-1.
        return if (line.loop) ((s.index % n) + n) % n else s.index.coerceIn(0, n - 1)
    }

    /** 決定論ステップ。dir=+1 が次、-1 が前。 */
    fun step(p: Project, s: SimSettings, dir: Int = 1): SimSettings {
        // Unlike clampIndex, an unknown line leaves the settings unchanged, as does a line with
        // fewer than two stops.
        val line = p.line(s.line) ?: return s
        val n = Net.stops(p, line, s.reverse).size
        if (n < 2) return s
        var index = s.index
        var phase = s.phase
        if (dir > 0) {
            if (phase < STOP) phase++
            else {
                // Leaving STOP moves to the next stop in DEPART. On a non-loop line, passing the
                // end flips reverse and restarts at index 1, e.g. 4 stops at index 3 STOP becomes
                // reverse, index 1, DEPART.
                phase = DEPART; index++
                if (index >= n) { if (line.loop) index = 0 else return s.copy(reverse = !s.reverse, index = 1, phase = DEPART) }
            }
        } else {
            if (phase > DEPART) phase--
            else { phase = STOP; index--; if (index < 0) index = if (line.loop) n - 1 else 0 }
        }
        // On non-loop lines index 0 is held at STOP. The reversal above returns before this check.
        if (!line.loop && index == 0 && phase != STOP) phase = STOP
        return s.copy(index = index, phase = phase)
    }

    /** 特定の停車番号へ即ジャンプする。 */
    fun jump(s: SimSettings, idx: Int, phase: Int = DEPART): SimSettings = s.copy(index = idx, phase = phase)

    /**
     * Drops blank names before joining. English gives "A, B and C", Korean uses plain commas, and
     * all other languages use the ideographic comma.
     */
    internal fun joinList(items: List<String>, lang: Lang): String {
        val xs = items.filter { it.isNotBlank() }
        if (xs.isEmpty()) return ""
        return when (lang) {
            Lang.EN -> if (xs.size == 1) xs[0] else xs.dropLast(1).joinToString(", ") + " and " + xs.last()
            Lang.KO -> xs.joinToString(", ")
            else -> xs.joinToString("、")
        }
    }

    /** 表示用トークン（全言語の名前＋ルビ＋列車情報）。 */
    fun tokens(p: Project, s: SimSettings, lang: DisplayLang = Display.lang): Map<String, String> {
        val line = p.line(s.line) ?: p.lines.firstOrNull() ?: return emptyMap()
        val stops = Net.stops(p, line, s.reverse)
        if (stops.isEmpty()) return emptyMap()
        val n = stops.size
        val index = clampIndex(p, s.copy(line = line.id))
        val next = stops[index]
        // Outside STOP this is the previous stop. At index 0 a non-loop line uses stop 0 itself,
        // while a loop wraps to the last stop.
        val cur = if (s.phase == STOP) next else stops[(if (index - 1 >= 0) index - 1 else if (line.loop) n - 1 else 0)]
        // A loop has no end, so the destination is the stop half way round, e.g. 10 stops at index
        // 8 gives (8 + 5) % 10 = 3.
        val dest = if (line.loop) stops[(index + n / 2) % n] else stops[n - 1]
        val isTerminal = !line.loop && index == n - 1

        val m = HashMap<String, String>()
        fun putTokens(prefix: String, nm: Names) {
            m["${prefix}_ja"] = nm.main
            m["${prefix}_ruby"] = nm.ruby
            m["${prefix}_en"] = nm.or(Lang.EN)
            m["${prefix}_zh"] = nm.or(Lang.ZH)
            m["${prefix}_tw"] = nm.or(Lang.TW)
            m["${prefix}_ko"] = nm.or(Lang.KO)
        }
        putTokens("next", next.station.name)
        putTokens("cur", cur.station.name)
        putTokens("dest", dest.station.name)
        putTokens("line", line.name)
        putTokens("type", line.typeName)
        putTokens("city", p.city)
        m["next_no"] = next.full
        // e.g. "A12" becomes "A 1 2" once the trailing space is trimmed.
        m["next_no_speak"] = next.full.toCharArray().joinToString("") { "$it " }.trim() // 文字ごとに区切る
        m["cur_no"] = cur.full
        m["dest_no"] = dest.full
        m["code"] = line.code
        m["car"] = p.lcd.carNo.toString()
        // Read from the wall clock on every call, so this token does not follow from the settings.
        m["time"] = SimpleDateFormat("HH:mm", Locale.US).format(Date())
        m["min"] = cur.node.minutes.toString()

        // 降車扉。逆方向なら左右を入れ替える（両側はそのまま）。
        val raw = next.station.doorSide
        // Only 0 (left) and 1 (right) are swapped, through 1 - raw. Values of 2 and above mean
        // both sides.
        val door = if (s.reverse && raw < 2) 1 - raw else raw
        m["door_ja"] = when (door) { 0 -> "左"; 1 -> "右"; else -> "両" }
        m["door_ruby"] = when (door) { 0 -> "ひだり"; 1 -> "みぎ"; else -> "りょう" }
        m["door_en"] = when (door) { 0 -> "left"; 1 -> "right"; else -> "both" }
        m["door_zh"] = when (door) { 0 -> "左"; 1 -> "右"; else -> "两" }
        m["door_tw"] = when (door) { 0 -> "左"; 1 -> "右"; else -> "兩" }
        m["door_ko"] = when (door) { 0 -> "왼쪽"; 1 -> "오른쪽"; else -> "양쪽" }

        // 次駅の乗換路線
        val tr = Net.transfersAt(p, next.station.id, line.id)
        m["transfer_ja"] = joinList(tr.map { it.name.main }, Lang.MAIN)
        m["transfer_en"] = joinList(tr.map { it.name.or(Lang.EN) }, Lang.EN)
        m["transfer_zh"] = joinList(tr.map { it.name.or(Lang.ZH) }, Lang.ZH)
        m["transfer_tw"] = joinList(tr.map { it.name.or(Lang.TW) }, Lang.TW)
        m["transfer_ko"] = joinList(tr.map { it.name.or(Lang.KO) }, Lang.KO)
        // 終点
        m["terminal_ja"] = if (isTerminal) "終点" else ""
        m["terminal_en"] = if (isTerminal) "Terminal" else ""
        m["terminal_zh"] = if (isTerminal) "终点" else ""
        m["terminal_tw"] = if (isTerminal) "終點" else ""
        m["terminal_ko"] = if (isTerminal) "종점" else ""
        m["terminal_msg_ja"] = if (isTerminal) "終点です。今日もご乗車ありがとうございました。" else ""
        m["terminal_msg_en"] = if (isTerminal) "This is the last stop. Thank you for riding with us." else ""
        m["terminal_msg_zh"] = if (isTerminal) "终点站到了，感谢您的乘坐。" else ""
        m["terminal_msg_tw"] = if (isTerminal) "終點站到了，感謝您的搭乘。" else ""
        m["terminal_msg_ko"] = if (isTerminal) "이번 역은 종점입니다. 이용해 주셔서 감사합니다." else ""
        return withBase(m, lang.suffix)
    }

    /** 基本キーを接尾辞付きトークンで解決する。無ければ _ja、それも無ければ空文字。 */
    private fun withBase(m: Map<String, String>, suffix: String): Map<String, String> {
        val out = HashMap(m)
        for (k in MULTI) {
            // e.g. suffix "_en" sets "next" from "next_en", falling back to "next_ja" and then to
            // "". The suffixed keys stay in the copy.
            out[k] = m[k + suffix] ?: m["${k}_ja"] ?: ""
        }
        return out
    }

    /** 表示言語で基本キーを解決する。 */
    fun forLang(tk: Map<String, String>, l: Lang): Map<String, String> {
        // Every other Lang value, MAIN included, resolves to the _ja keys.
        val suf = when (l) { Lang.EN -> "_en"; Lang.KO -> "_ko"; Lang.ZH -> "_zh"; Lang.TW -> "_tw"; else -> "_ja" }
        return withBase(tk, suf)
    }

    /** 音声言語コードで基本キーを解決する。対応しない言語ならそのまま返す。 */
    fun forSpeech(tk: Map<String, String>, speechLang: String): Map<String, String> {
        // Checks run in order, so "zh-TW" and "yue…" codes reach _tw before the general "zh" test.
        // Unmatched codes get the map back as it is, keeping its existing base keys.
        val suf = when {
            speechLang.startsWith("ja") -> "_ja"
            speechLang == "zh-TW" || speechLang.startsWith("yue") -> "_tw"
            speechLang.startsWith("zh") -> "_zh"
            speechLang.startsWith("en") -> "_en"
            speechLang.startsWith("ko") -> "_ko"
            else -> return tk
        }
        return withBase(tk, suf)
    }
}
