/*
 * Renders the export panel body as two equal-width buttons above a caption. Each button passes the
 * saver a file name built from name, a MIME type and a suspending producer that renders the map
 * to SVG or PDF bytes through Repo.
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
import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

/** 导出面板中的 SVG / PDF 导出按钮与说明文字。 */
internal class ExportVectorContent(
    private val c: B3Colors,
    private val saver: Saver,
    private val name: String,
    private val ps: ProjectState,
) {
    /**
     * As a ColumnScope extension operator, this can only be invoked inside a Column, which lays
     * out the row and caption vertically.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Equal weight(1f) splits the width left after the 10dp gap evenly; name "Line1" gives
            // "Line1.svg".
            B3Button("SVG", modifier = Modifier.weight(1f), kind = BtnKind.Secondary, enabled = true,
                onClick = { saver.save("$name.svg", "image/svg+xml", mapSvgExport(ps)) })
            B3Button("PDF", modifier = Modifier.weight(1f), kind = BtnKind.Secondary, enabled = true,
                onClick = { saver.save("$name.pdf", "application/pdf", mapPdfExport(ps)) })
        }
        // The caption explains which fonts SVG editing needs.
        Text(
            tr("SVG 保留矢量和文字，可在 Illustrator / Figma 里继续编辑；电脑上需要装好对应字体。"),
            style = T.caption, color = c.inkMuted,
            modifier = Modifier.padding(top = 6.dp))
    }
}
