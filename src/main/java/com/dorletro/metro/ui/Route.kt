/*
 * The app's pages as entries of AppState's back stack. Nav draws the top entry.
 */
package com.dorletro.metro.ui

/** 页面路由：首页、工程、图标编辑、许可、官网、变量教程。 */
sealed class Route {
    object Main : Route()
    data class Proj(val id: String) : Route()
    /** iconId = null 表示新建图标 */
    data class IconEdit(val iconId: String?) : Route()
    object Licenses : Route()
    object Website : Route()
    object VarGuide : Route()
}
