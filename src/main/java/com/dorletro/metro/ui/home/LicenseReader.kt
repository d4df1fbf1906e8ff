/*
 * Loads a bundled license text from assets, or an empty string on any failure.
 */
package com.dorletro.metro.ui.home

import android.content.Context

fun readLicense(ctx: Context, fileName: String): String = try {
    ctx.assets.open("licenses/$fileName").bufferedReader(Charsets.UTF_8).use { it.readText() }
} catch (e: Exception) { "" }
