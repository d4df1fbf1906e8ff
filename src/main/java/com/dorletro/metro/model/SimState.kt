package com.dorletro.metro.model

/**
 * 模拟状态：线路 + 行驶方向 + 当前站索引 + 阶段机 ID。
 */
data class SimState(
    val lineId: String,
    val reverse: Boolean,
    val index: Int,
    val phase: Int,
)
