package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/** 线路走法 */
@Serializable enum class Routing { STRAIGHT, OCTILINEAR, CURVE }
