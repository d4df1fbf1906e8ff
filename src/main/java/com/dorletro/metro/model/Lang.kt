package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/** 言語識別子。永続化対象。 */
@Serializable
enum class Lang { MAIN, RUBY, EN, ZH, KO, TW }
