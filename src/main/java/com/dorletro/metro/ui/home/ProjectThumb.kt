/*
 * Renders a project's thumbnail, decoded off the main thread and redrawn when the project or theme
 * changes, and formats its last-edited timestamp for the home screen.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import com.dorletro.metro.data.ProjectMeta
import com.dorletro.metro.data.Repo
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.tr
import java.util.Calendar

@Composable
fun ProjectThumb(m: ProjectMeta, modifier: Modifier = Modifier) {
    val c = B3.c
    val night = c.night // 主题切换 / 保存刷新时重画,避免缩略图停在旧配色
    // Restarts whenever id, updatedAt or night changes; stays null until loading finishes, so only
    // the c.line background shows meanwhile.
    val thumb by androidx.compose.runtime.produceState<android.graphics.Bitmap?>(
        initialValue = null, m.id, m.updatedAt, night
    ) {
        // Loading runs on Dispatchers.Default so composition is not blocked by the decode.
        value = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Default) {
            ProjectThumbs.loadProjectThumb(m, c)
        }
    }
    androidx.compose.foundation.layout.Box(modifier.background(c.line)) {
        thumb?.let { bmp ->
            androidx.compose.foundation.Image(
                bitmap = bmp.asImageBitmap(), contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = androidx.compose.ui.layout.ContentScale.Crop
            )
        }
    }
}

/** 「最近编辑」时间戳：同年显 M月d日 HH:mm，跨年显 y年M月d日。 */
internal fun editedAt(t: Long): String {
    // Zero or negative timestamps mean no edit time and show a dash.
    if (t <= 0) return "—"
    val now = Calendar.getInstance()
    val d = Calendar.getInstance().apply { timeInMillis = t }
    val hm = String.format("%02d:%02d", d.get(Calendar.HOUR_OF_DAY), d.get(Calendar.MINUTE))
    // Calendar.MONTH is zero-based, so March (2) becomes 3.
    val md = tr("{0}月{1}日",
            d.get(Calendar.MONTH) + 1, d.get(Calendar.DAY_OF_MONTH))
    if (d.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
        return md + " " + hm
    }
    // Other years omit the hour and minute and prefix the year instead.
    return tr("{0}年", d.get(Calendar.YEAR)) + md
}

/** 首页卡片缩略图：读出项目按 3:2 画一张小图；读不出或画不出时为 null。 */
object ProjectThumbs {
    fun loadProjectThumb(m: ProjectMeta, c: B3Colors): android.graphics.Bitmap? = try {
        Repo.load(m.id)?.let { Repo.thumbnail(it, 480, 320, c.night) }
    } catch (e: Exception) {
        null
    }
}
