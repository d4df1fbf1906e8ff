/*
 * Renders the body of a card for one sign design: a scaled preview of the sign, then a row with
 * its name, rounded size and station, and a button that duplicates it. The preview draws through
 * Repo.drawSign onto the Android canvas underneath the Compose canvas. Duplication goes through
 * state.edit, which replaces the project's sign list with one that has an extra entry.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.model.newId
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.androidCanvas
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr
import kotlin.math.roundToInt

internal class SignCardContent(
    val s: SignDesign,
    val c: B3Colors,
    val project: Project,
    val state: ProjectState,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The aspect ratio is clamped to 0.3–6 so extreme signs keep a usable card height. For
        // example, a 1200×100 sign (ratio 12) gets a 6:1 box, k is limited by the width, and the
        // drawing is centered with space above and below.
        Canvas(Modifier.fillMaxWidth().aspectRatio((s.w/s.h).coerceIn(0.3f, 6f)).background(c.line)) {
            val cv = drawContext.canvas.androidCanvas
            // Scale the sign to fit the preview and center it
            val k = minOf(size.width / s.w, size.height / s.h)
            // save and restore wrap the translate and scale so the transform is undone once the
            // sign has been drawn.
            cv.save()
            cv.translate((size.width - s.w * k)/2, (size.height - s.h * k)/2)
            cv.scale(k, k)
            Repo.drawSign(AndroidGfx(cv), project, s)
            cv.restore()
        }
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(s.name, color = c.ink, style = T.h3.copy(fontSize = 16.sp),
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                val sizeStr = "${s.w.roundToInt()} × ${s.h.roundToInt()}"
                // Falls back to a translated label when the sign's station id matches no station
                // in the project.
                val stName = project.station(s.station)?.name?.main ?: tr("未绑定站点")
                Text("$sizeStr · $stName", color = c.inkMuted, style = T.caption,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            SmallBtn(tr("复制")) {
                // newId() gives the copy its own id, so it does not share one with the original.
                // It keeps every other field, including station, and a translated suffix is added
                // to its name.
                state.edit { p -> p.copy(signs = p.signs + s.copy(id = newId(), name = s.name + tr(" 副本"))) }
            }
        }
    }
}
