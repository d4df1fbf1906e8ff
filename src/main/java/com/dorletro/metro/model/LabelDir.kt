package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/** 駅ラベルの方向。8方向 + AUTO。 */
@Serializable
enum class LabelDir { AUTO, E, NE, N, NW, W, SW, S, SE }
