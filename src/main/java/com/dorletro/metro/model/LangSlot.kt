package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/** كلّ لغة: مفعَّلة/معطَّلة + مدة ظهور/اختفاء (بالميلي ثانية). */
@Serializable
data class LangSlot(
    val lang: Lang,
    val on: Boolean = true,
    val ms: Int = 2600,
)
