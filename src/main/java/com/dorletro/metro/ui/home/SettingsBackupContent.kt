/*
 * Renders a backup section of settings with two equal-width buttons and a caption under them.
 * Exporting hands the saver a suggested archive name and the zip MIME type, and its callback has
 * ConfigIO write the backup into the stream it gets. Restoring only passes a list of accepted MIME
 * types to the injected openBackup callback.
 */
package com.dorletro.metro.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.Platform
import com.dorletro.metro.data.ConfigIO
import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

class SettingsBackupContent(
    private val c: B3Colors,
    private val saver: com.dorletro.metro.ui.Saver,
    private val ctx: Context,
    private val openBackup: (Array<String>) -> Unit,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both buttons take weight 1f, so each gets half the row width after the 10dp gap.
            B3Button(tr("导出全部备份"), Modifier.weight(1f), enabled = true, onClick = {
                // The backup archive is produced asynchronously once the user has picked a target.
                saver.save(ConfigIO.backupName(), "application/zip") { backupConfig(ctx) }
            })
            // The trailing wildcard keeps files selectable even when their reported type is
            // neither zip nor octet-stream.
            B3Button(tr("从备份恢复"), Modifier.weight(1f), kind = BtnKind.Secondary, enabled = true,
                onClick = { openBackup(arrayOf("application/zip", "application/octet-stream", "*/*")) })
        }
        // The caption varies only by Platform.desktop.
        Text(
            if (Platform.desktop) tr("备份包含所有项目、图标库、导入的字体和以上设置，可以在电脑和手机之间互相搬家。")
            else tr("备份包含所有项目、图标库、导入的字体和以上设置，换手机时用它搬家。"),
            Modifier.padding(top = 6.dp), color = c.inkMuted, style = T.caption)
    }
}
