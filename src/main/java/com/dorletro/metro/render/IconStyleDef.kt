package com.dorletro.metro.render

/**
 * 图标样式元数据：[key] 为样式键，[label] 为显示标签，[numbered] 表示是否带编号。
 */
data class IconStyleDef(val key: String, val label: String, val numbered: Boolean)
