package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/** ユーザー作成アイコン。サイズ w×h の Element 列。 */
@Serializable
data class CustomIcon(
    val id: String = newId(),
    val name: String = "",
    val w: Float = 48f,
    val h: Float = 48f,
    val elements: List<Element> = emptyList(),
)
