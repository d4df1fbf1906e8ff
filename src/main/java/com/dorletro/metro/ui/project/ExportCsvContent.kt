/*
 * Renders the project's CSV controls. One button writes the stations CSV through the saver,
 * another hands a list of MIME types to a caller-supplied picker for import, and a caption lists
 * the expected columns.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

internal class ExportCsvContent(
    private val c: B3Colors,
    private val saver: Saver,
    private val name: String,
    private val ps: ProjectState,
    private val openCsv: (em: Array<String>) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The file name is built from the project name, and StationsCsvSource(ps)::invoke supplies the
            // content saved under the "text/csv" type.
            B3Button(tr("导出 CSV"), Modifier.weight(1f), BtnKind.Secondary, enabled = true, onClick = {
                saver.save(tr("{0}-站点.csv", name), "text/csv", StationsCsvSource(ps)::invoke)
            })
            // Several types are offered, ending with the wildcard, so files labelled as plain text
            // or unlabelled can still be picked.
            B3Button(tr("导入 CSV"), Modifier.weight(1f), BtnKind.Secondary, enabled = true, onClick = {
                openCsv(arrayOf("text/csv", "text/comma-separated-values", "text/plain", "*/*"))
            })
        }
        Text(tr("列：name, ruby, en, zh, ko, tw, x, y, door。按 id 或站名合并，没有坐标的站排在右侧。"),
            Modifier.padding(top = 6.dp), color = c.inkMuted, style = T.caption)
    }
}
