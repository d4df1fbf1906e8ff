package com.dorletro.metro.model

import kotlinx.serialization.Serializable

// 电子门楣显示配置
@Serializable data class LcdConfig(
    val preset: String = "jre",                    // 预设 key
    val aspect: Int = 0,                           // 屏幕比例
    // 配色（ARGB）
    val headerBg: Long = 0xFF2B2B2BL,
    val headerText: Long = 0xFFFFFFFFL,
    val bodyBg: Long = 0xFFFFFFFFL,
    val bodyText: Long = 0xFF1A1A1AL,
    val subText: Long = 0xFF666666L,
    val passed: Long = 0xFFBBBBBBL,
    val accent: Long = 0x00000000L,                // 强调色
    val headerRatio: Float = 0.24f,                // 头部占比
    val font: String = "lksans",                   // 字体
    val enFont: String = "lksans",                 // 英文字体
    val numFont: String = "barlow_cond",           // 数字字体
    val clockFont: String = "lksans",              // 时钟字体
    val langs: List<LangSlot> = listOf(
        LangSlot(Lang.MAIN, true, 3200), LangSlot(Lang.RUBY, true, 1600), LangSlot(Lang.EN, true, 2600),
        LangSlot(Lang.ZH, true, 2200), LangSlot(Lang.KO, true, 2200), LangSlot(Lang.TW, false, 2200)),
    val nameAnim: Int = 1,                         // 站名动效
    val sceneAnim: Int = 0,                        // 场景切换动效
    val animSpeed: Float = 1.0f,                   // 动效速度
    val showClock: Boolean = true,                 // 时钟
    val showCar: Boolean = true,                   // 车厢编号
    val carNo: Int = 4,                            // 车厢编号
    val showType: Boolean = true,                  // 类型徽章
    val showDest: Boolean = true,                  // 终点
    val showNumberBadge: Boolean = true,           // 线路号徽章
    val routeCount: Int = 7,                       // 路线站数
    val showMinutes: Boolean = true,               // "X分钟"
    val showRouteTransfers: Boolean = true,        // 路线换乘信息
    val nameAlign: Int = 1,                        // 名称对齐
    val headerLayout: Int = 0,                     // 头部布局
    val scenesDepart: List<Int> = listOf(0, 1, 2),
    val scenesSoon: List<Int> = listOf(0, 3, 2),
    val scenesStop: List<Int> = listOf(0, 1),
    val sceneSec: Float = 7f,                      // 场景切换秒数
    val notice: String = "",                       // 通知
    val phrases: Phrases = Phrases(),              // 短语
    val bezel: Boolean = true,                     // 机框
    val bezelColor: Long = 0xFF16181CL,            // 机框颜色
    val corner: Float = 0.02f,                     // 圆角比例
    val nameScale: Float = 1.0f,                   // 站名字号系数
    val wideRightScene: Int = 1,                   // 宽屏右侧场景
)
