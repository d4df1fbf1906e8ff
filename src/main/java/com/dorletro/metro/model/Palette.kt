/*
 * Holds preset line colours as label and colour pairs, with labels in Chinese and English.
 */
package com.dorletro.metro.model

/** 一套常用线路色 */
object Palette {
    /**
     * Literals such as 0xFFF39700 exceed Int range, so the values are Long rather than Int.
     */
    val rail = listOf(
        "橙 Orange" to 0xFFF39700, "红 Red" to 0xFFE60012, "银 Silver" to 0xFF9CAEB7,
        "天蓝 Sky" to 0xFF00A7DB, "绿 Green" to 0xFF009944, "金 Gold" to 0xFFD7C447,
        "紫 Purple" to 0xFF9B7CB6, "翡翠 Emerald" to 0xFF00ADA9,
        "棕 Brown" to 0xFFBB641D, "粉 Pink" to 0xFFE85298, "黄绿 Lime" to 0xFF80C241,
        "深蓝 Navy" to 0xFF0079C2, "朱红 Vermilion" to 0xFFE44D2E, "洋红 Magenta" to 0xFFB6007A,
        "藏青 Indigo" to 0xFF1F2F6B, "柠檬 Lemon" to 0xFFFFD400,
        "墨 Ink" to 0xFF231F20, "灰 Grey" to 0xFF8E8E93, "海 Sea" to 0xFF6CBB5A,
        "樱 Sakura" to 0xFFF4A6C3, "NX 金盏" to 0xFFFFCC66,
        "NX 影紫" to 0xFF3A1C40, "NX 夜蓝" to 0xFF2E3F7A,
        "白 White" to 0xFFFFFFFF,
    )
}
