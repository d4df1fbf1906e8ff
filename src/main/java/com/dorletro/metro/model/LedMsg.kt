package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/** LED 消息项。*/
@Serializable
data class LedMsg(
    val id: String = newId(),
    val text: String = "",
    val mode: Int = 0,
    val color: Long = 0xFFFF9A1FL,
    val head: String = "",
    val headColor: Long = 0xFF2BE04AL,
    val secs: Float = 0f,
    val phase: Int = -1,
    val on: Boolean = true,
)
