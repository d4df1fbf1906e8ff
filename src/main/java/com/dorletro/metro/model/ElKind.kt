package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/** 図形要素の種類（KIND）。 */
@Serializable
enum class ElKind { RECT, ELLIPSE, CAPSULE, POLY, LINE, ARROW, TEXT, BADGE, ICON }
