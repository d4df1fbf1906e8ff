package com.dorletro.metro.ui.components

import com.dorletro.metro.font.FontCat

/** The face a line wants: its label, override key, preferred font categories and change callback. */
class FontReq(val label: String, val key: String, val prefer: List<FontCat>, val onChange: (String) -> Unit)
