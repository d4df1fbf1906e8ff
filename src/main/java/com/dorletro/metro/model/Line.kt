/*
 * Holds one serializable, immutable description of a line, with a default for every property so
 * that a bare Line() call is already a complete value.
 */
package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoding data that omits a field fills in that default; id
 * calls newId() again on each construction, and nodes starts empty.
 */
@Serializable
data class Line(
    val id: String = newId(),
    val name: Names = Names(),
    val code: String = "A",
    val color: Long = 0xFF00A0E9,
    val textColor: Long = 0xFFFFFFFF,
    val width: Float = 12f,
    val style: LineStyle = LineStyle.SOLID,
    val routing: Routing = Routing.OCTILINEAR,
    val corner: Float = 28f,
    val offset: Float = 0f,
    /** 環狀線 */
    val loop: Boolean = false,
    val nodes: List<LineNode> = emptyList(),
    /** 首站號碼、站間隔、編號位數 */
    val numberStart: Int = 1,
    val numberStep: Int = 1,
    val numberDigits: Int = 2,
    /** 站號是否加前綴 */
    val numberPrefix: Boolean = true,
    val typeName: Names = Names(
        "\u5404\u99c5\u505c\u8eca",
        "\u304b\u304f\u3048\u304d\u3066\u3044\u3057\u3083",
        "Local",
        "\u5404\u7ad9\u505c\u8f66",
        "\uac01\uc5ed\uc815\ucc28",
        "\u5404\u7ad9\u505c\u8eca",
    ),
    val hidden: Boolean = false,
)
