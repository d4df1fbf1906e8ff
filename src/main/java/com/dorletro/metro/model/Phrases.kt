/*
 * Holds a serializable set of announcement phrases, each a multilingual Names with built-in
 * defaults, and lets callers recover a phrase's tw text by matching it against those defaults. A
 * phrase whose zh or main text differs from its default finds no match.
 */
package com.dorletro.metro.model

import kotlinx.serialization.Serializable

@Serializable
data class Phrases(
    val next: Names = Names("次は", "つぎは", "Next", "下一站", "다음 역", "下一站"),
    val soon: Names = Names("まもなく", "", "Arriving at", "即将到达", "곧 도착", "即將抵達"),
    val now: Names = Names("ただいま", "", "Now at", "本站", "이번 역", "本站"),
    val bound: Names = Names("行", "ゆき", "For", "开往", "행", "往"),
    val door: Names = Names(
        "{door}側のドアが開きます", "{door_ruby}がわの ドアが ひらきます",
        "Doors on the {door_en} side will open",
        "{door_zh}侧车门开启", "{door_ko} 문이 열립니다", "{door_tw}側車門開啟"
    ),
    val doorOther: Names = Names("反対側のドアが開きます", "", "Doors on the other side will open",
        "对侧车门开启", "반대쪽 문이 열립니다", "對側車門開啟"),
    val transfer: Names = Names("乗換のご案内", "", "Transfer", "换乘信息", "환승 안내", "轉乘資訊"),
    val minutes: Names = Names("分", "", "min", "分", "분", "分"),
    val terminal: Names = Names("終点", "しゅうてん", "Terminal", "终点", "종점", "終點"),
    val car: Names = Names("号車", "", "Car", "号车厢", "호차", "號車"),
) {
    companion object {
        /**
         * Built once, on first use, from a fresh default instance, so edits to other Phrases
         * objects never change this table.
         */
        private val defaults: List<Names> by lazy {
            val d = Phrases()
            // A phrase field missing from this list always makes twFor return null for that
            // phrase.
            listOf(d.next, d.soon, d.now, d.bound, d.door, d.doorOther, d.transfer, d.minutes, d.terminal, d.car)
        }

        // Looks up the default phrase matching both zh and main text and returns its traditional Chinese form.
        fun twFor(n: Names): String? = defaults.find { it.zh == n.zh && it.main == n.main }?.tw
    }
}
