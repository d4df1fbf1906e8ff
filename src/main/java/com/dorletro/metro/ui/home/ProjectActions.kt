/*
 * The projects tab's data calls: thin joins from the screen to Repo. Blocking file work runs on
 * the IO dispatcher; each call that changes the library refreshes app.projects afterwards.
 */
package com.dorletro.metro.ui.home

import com.dorletro.metro.data.ProjectMeta
import com.dorletro.metro.data.Repo
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Route
import com.dorletro.metro.ui.tr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 导入 .lkmetro：成功后刷新列表并打开新项目；读不了的文件只提示。 */
suspend fun importProject(app: AppState, name: String, bytes: ByteArray) {
    val p = withContext(Dispatchers.IO) { try { Repo.importProject(bytes) } catch (e: Exception) { null } }
    if (p != null) {
        app.toast(tr("已导入「{0}」", p.name)); app.refresh(); app.push(Route.Proj(p.id))
    } else app.toast(tr("无法读取这个文件"))
}

suspend fun duplicateProject(app: AppState, id: String) {
    withContext(Dispatchers.IO) { Repo.duplicate(id) }
    app.refresh()
}

suspend fun deleteProject(app: AppState, m: ProjectMeta) {
    withContext(Dispatchers.IO) { Repo.delete(m.id) }
    app.refresh()
}

/** 项目的 .lkmetro 内容；项目读不出时为 null。 */
fun exportProject(id: String): ByteArray? = Repo.load(id)?.let { Repo.exportProject(it) }

/** 写出 .lkmetro 到分享目录并露出。 */
suspend fun shareProject(app: AppState, m: ProjectMeta, id: String) {
    val bytes = withContext(Dispatchers.IO) { exportProject(id) } ?: return
    app.share("${m.name}.lkmetro", "application/json", bytes)
}
