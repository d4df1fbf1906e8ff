package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/** 线路条图参数。 */
@Serializable
data class StripConfig(
    val line: String = "",                 // 线路名
    val reverse: Boolean = false,          // 反向
    val width: Float = 1800f,
    val height: Float = 480f,
    val bg: Long = 0xFFFFFFFF,             // ARGB
    val lineWidth: Float = 16f,
    val nameDir: Int = 1,                  // 站名朝向
    val showRuby: Boolean = true,          // 显示假名注音(ruby)
    val showEn: Boolean = true,            // 显示英文站名
    val showZh: Boolean = false,           // 显示中文站名
    val showKo: Boolean = false,           // 显示韩文站名
    val showNumber: Boolean = true,        // 显示车站编号
    val showTransfers: Boolean = true,     // 显示换乘线路
    val showMinutes: Boolean = true,       // 显示所需时间
    val showTitle: Boolean = true,         // 显示线路标题
    val current: String = "",
    val passedGray: Boolean = true,        // 已过站置灰
    val marker: String = "b:ring",
    val font: String = "lksans",
    val enFont: String = "lksans",         // 英文站名字体
    val nameSize: Float = 30f,             // 站名字号
    val subSize: Float = 13f,              // 次级标签字号
    val textColor: Long = 0xFF231F20,
    val subColor: Long = 0xFF6A6668,       // 次级标签颜色
    val passedColor: Long = 0xFFB8B4B6,    // 已过站颜色
    val currentColor: Long = 0xFFE8382F,   // 当前站颜色
    val margin: Float = 70f,
    val titleBand: Boolean = true,         // 标题色带
)
