/*
 * Shows the project's export controls inside the caller's column: a row of two buttons with a
 * muted caption below. Both buttons serialize ps.p with Repo.exportProject, using the file name
 * built from name plus the .lkmetro suffix and a JSON MIME type. The save button hands saver a
 * lambda, so the export runs whenever saver calls it. The share button serializes at click time
 * and passes the bytes straight to app.share.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dorletro.metro.data.Repo
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

// Export panel content: export / share buttons and a caption describing the exported file
@Composable
internal fun ExportPanelColumn(c: B3Colors, saver: Saver, name: String, ps: ProjectState, app: AppState, scope: ColumnScope) {
        with(scope) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Giving both buttons weight(1f) splits the row width evenly after the 10dp gap.
                B3Button(tr("导出"), onClick = {
                    saver.save("$name.lkmetro", "application/json") { Repo.exportProject(ps.p) }
                }, modifier = Modifier.weight(1f), kind = BtnKind.Secondary, enabled = true)
                B3Button(tr("分享"), onClick = {
                    app.share("$name.lkmetro", "application/json", Repo.exportProject(ps.p))
                }, modifier = Modifier.weight(1f), kind = BtnKind.Secondary, enabled = true)
            }
            Text(tr("包含站点、线路、全部设置和用到的自绘图标。在首页「导入」即可打开。"), style = T.caption,
                color = c.inkMuted, modifier = Modifier.padding(top = 6.dp))
        }
}
