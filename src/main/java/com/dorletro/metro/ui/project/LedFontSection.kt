/*
 * Builds the font section of the dot-matrix screen settings: a one-item font grid followed by a
 * muted caption. Choosing a font writes it into the LED config through the project state, so the
 * grid reads the current value from cfg and writes through ps.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.font.FontCat
import com.dorletro.metro.model.LedConfig
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.FontGrid
import com.dorletro.metro.ui.components.FontItem
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

/** Font picker for the dot-matrix screen (pixel and LCD fonts), followed by a hint on Unifont. */
class LedFontSection(
    private val cfg: LedConfig,
    private val ps: ProjectState,
    private val c: B3Colors,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The picker only offers fonts from the pixel and LCD categories. A choice copies the
        // config with just the font replaced and passes it to upd.
        FontGrid(listOf(FontItem(
            tr("点阵字体"), cfg.font,
            listOf(FontCat.PIXEL, FontCat.LCD), { v -> ledScreenUpd(ps, "") { it.copy(font = v) } },
        )), 1)
        // The caption sits 6 dp below the grid, in the theme's muted ink colour and caption text
        // style.
        Text(tr("Unifont 是 16 点阵、中日韩全覆盖；行数设为 16 时最清晰。其他字体会按点阵重新取样。"),
            modifier = Modifier.padding(top = 6.dp), color = c.inkMuted, style = T.caption)
    }
}
