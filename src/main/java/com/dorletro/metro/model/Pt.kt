package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/** 二维点 */
@Serializable
data class Pt(val x: Float, val y: Float)
