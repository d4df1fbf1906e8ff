/*
 * The two imports AppRoot runs on the IO dispatcher: the sample project put into an empty library
 * on first launch, and a project file handed over through "open with".
 */
package com.dorletro.metro.ui

import android.content.Context
import android.net.Uri
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.Defaults
import com.dorletro.metro.model.Project

/** 首启：把内置示例工程存进工程库。 */
fun firstRunImport() {
    Repo.save(Defaults.sample(tr("示例：LK 市地铁")))
}

/** 读入"打开方式"传来的工程文件并导入；读不出或解析失败返回 null。 */
fun importProject(ctx: Context, u: Uri): Project? = try {
    ctx.contentResolver.openInputStream(u)?.use { it.readBytes() }?.let { Repo.importProject(it) }
} catch (e: Exception) {
    null
}
