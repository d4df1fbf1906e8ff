package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/**
 * 模拟状态 —— 身份（线路 + 当前站索引） + 阶段机 ID + 偏好。
 *
 * @property line    线路 id
 * @property reverse 当前行驶方向（false=正向 true=反向）
 * @property index   当前站索引
 * @property phase   阶段机 ID
 * @property auto    自动模拟开关（默认 false）
 * @property departSec 出发倒计时时长（秒，默认 16.0）
 * @property soonSec   区间倒计时时长（秒，默认 10.0）
 * @property stopSec   在站停留时长（秒，默认 12.0）
 */
@Serializable
data class SimSettings(
    val line: String = "",
    val reverse: Boolean = false,
    val index: Int = 1,
    val phase: Int = 0,
    val auto: Boolean = false,
    val departSec: Float = 16f,
    val soonSec: Float = 10f,
    val stopSec: Float = 12f,
)
