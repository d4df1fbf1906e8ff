/*
 * Renders alignment and flag controls for one element inside a column. Each control reads one
 * field and, on change, copies the element with only that field replaced, then passes the copy
 * with onChange to setProps. Both alignments are integer codes 0, 1 and 2 in three-column
 * option grids, and the two flags are boolean toggles in one grid.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Element
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.OptionGrid
import com.dorletro.metro.ui.components.Toggle
import com.dorletro.metro.ui.components.ToggleGrid
import com.dorletro.metro.ui.theme.B3Colors
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

/** Horizontal + vertical align tri-toggles, then vertical-text + fit flags. */
internal class AlignAndFlagsContent(
    private val c: B3Colors,
    private val e: Element,
    private val onChange: (Element, Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(tr("水平"), color = c.inkMuted, style = T.label)
        Gap(4.dp)
        val aL = tr("左"); val aC = tr("中"); val aR = tr("右")
        // Picking the third option calls back with 2, giving e.copy(align = 2); keying remember on
        // onChange and e stops the callback from copying an outdated element.
        OptionGrid(listOf(0 to aL, 1 to aC, 2 to aR), e.align, 3, onSelect = remember(onChange, e) {
            { v: Int ->
                setProps(onChange, e.copy(align = v))
            }
        })
        Gap(8.dp)
        Text(tr("垂直"), color = c.inkMuted, style = T.label)
        Gap(4.dp)
        val vT = tr("上"); val vM = tr("中"); val vB = tr("下")
        // Uses the same codes as the horizontal grid, written to vAlign instead of align.
        OptionGrid(listOf(0 to vT, 1 to vM, 2 to vB), e.vAlign, 3, onSelect = remember(onChange, e) {
            { v: Int ->
                setProps(onChange, e.copy(vAlign = v))
            }
        })
        Gap(8.dp)
        // Each toggle rewrites only its own flag, so changing one keeps the other's current value.
        ToggleGrid(
            listOf(
                Toggle(tr("竖排 縦書き"), e.vertical, remember(onChange, e) {
                    { v: Boolean ->
                        setProps(onChange, e.copy(vertical = v))
                    }
                }),
                Toggle(
                    tr("超宽时压缩"),
                    e.fit,
                    remember(onChange, e) { { v: Boolean -> setProps(onChange, e.copy(fit = v)) } })
            )
        )
    }
}
