/*
 * Describes one station placed on the canvas, with its position, names, label placement, icon and
 * note, each defaulted so that a bare Station() is valid.
 */
package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/**
 * When decoding, missing fields take these defaults, so any construction or decode without an id
 * calls newId() again.
 */
@Serializable
data class Station(
    val id: String = newId(),
    val x: Float = 0f,
    val y: Float = 0f,
    val name: Names = Names(),
    val label: LabelDir = LabelDir.AUTO,
    /** 自定义标签偏移 */
    val labelDx: Float = 0f,
    val labelDy: Float = 0f,
    /** 车站图标（空 = 默认） */
    val icon: String = "",
    /** 图标缩放倍率 */
    val iconScale: Float = 1f,
    /** 车门方向 */
    val doorSide: Int = 0,
    /** 车站备注（自由文本） */
    val note: String = "",
    /** 画布上不显示车站名 */
    val hideLabel: Boolean = false
)
