package com.dorletro.metro.ui.home

/** 站点链接：标题、副标题和路径。 */
internal class SiteLink(val title: String, val sub: String, val path: String)
