package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/**
 * 地图样式.
 * 颜色是 Long(ARGB), 字体是字库名.
 */
@Serializable
data class MapStyle(
    // ── 背景 ──
    val background: Long = 0xFFFFFFFF,
    val grid: Float = 40f,
    val gridStyle: Int = 0,
    val gridMajor: Int = 5,
    // ── 站点 ──
    val snapGrid: Boolean = true,
    val snapAngle: Int = 45,          // 角度吸附, 默认 45
    val snapStation: Boolean = true,  // 站点吸附
    val guides: Boolean = true,       // 引导线
    val stationIcon: String = "b:metro",
    val interchangeIcon: String = "b:interchange",
    val interchangeMode: Int = 1,         // 换乘收合模式 (默认 1)
    val iconSize: Float = 1f,
    // ── 标签 ──
    val labelFont: String = "lksans",
    val labelWeight: Int = 700,
    val labelSize: Float = 22f,
    val subFont: String = "lksans",
    val subWeight: Int = 400,
    val subSize: Float = 12f,
    val labelColor: Long = 0xFF231F20,
    val subColor: Long = 0xFF5E5A5C,
    val labelHalo: Boolean = true,
    val haloColor: Long = 0xFFFFFFFF,
    val labelGap: Float = 8f,
    val showRuby: Boolean = false,
    val showEn: Boolean = true,       // 显示英文副名
    val showZh: Boolean = false,      // 显示中文副名 (默认关)
    val showKo: Boolean = false,      // 显示韩语副名 (默认关)
    val showNumbers: Boolean = true,
    val showLabels: Boolean = true,
    val showAreas: Boolean = true,        // 显示多边形
    // ── 线 ──
    val casing: Boolean = true,
    val casingColor: Long = 0xFFFFFFFF,
    val casingWidth: Float = 3f,
    val transferColor: Long = 0xFF231F20,
    // ── 图例 ──
    val showLegend: Boolean = true,
    val legendX: Float = 40f,
    val legendY: Float = 40f,
    // ── 标题 ──
    val title: String = "",
    val titleSize: Float = 44f,
    val titleColor: Long = 0xFF231F20,
)
