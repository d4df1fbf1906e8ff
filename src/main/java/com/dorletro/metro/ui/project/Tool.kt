/*
 * Each editing-canvas tool carries a short label and a one-line usage hint.
 */
package com.dorletro.metro.ui.project

/** 编辑画布上的工具 */
enum class Tool(val label: String, val hint: String) {
    SELECT("选择", "点选元素查看属性；拖动可移动站点、站名、拐点、文字和图例"),
    STATION("加站", "点空白处放置新站；点在线路上会把站插进线路"),
    LINE("连线", "依次点站点连成线路；点空白处直接新建站点或拐点"),
    TEXT("文字", "点画布放置文字标注"),
    AREA("区域", "依次点出河流、海、公园等区域的轮廓"),
    /**
     * Takes two station taps, in order.
     */
    TRANSFER("换乘", "先后点两个站，建立换乘通道"),
    ERASE("删除", "点要删除的站点、拐点、文字、区域或线路");
}
