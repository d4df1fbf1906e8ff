/*
 * Same fields as ColorItem, except that extra has no default and must always be passed.
 */
package com.dorletro.metro.ui.components

class ColorReq(
    val label: String,
    val value: Long,
    val extra: List<Pair<String, Long>>,
    val onChange: (Long) -> Unit,
)
