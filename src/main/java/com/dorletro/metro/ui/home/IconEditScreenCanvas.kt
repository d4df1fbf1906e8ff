/*
 * Shows the icon's elements on an interactive canvas sized to the icon and turns canvas edits into
 * icon updates. Each edit produces a copy carrying the new element list.
 */
package com.dorletro.metro.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dorletro.metro.model.ColorRef
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.render.ElCtx
import com.dorletro.metro.render.Elements
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.element.ElementCanvas

/** 图标编辑器内容区：元素画布，用示例线路颜色和示例文字预览图标。
 *  拖动结束（done）时经 commit 记入撤销，过程中只更新图标。 */
@Composable internal fun IconEditScreenCanvas(
    modifier: Modifier,
    icon: CustomIcon, onChange: (CustomIcon) -> Unit,
    commit: (CustomIcon) -> Unit,
    selectedId: String?, setSelectedId: (String?) -> Unit,
    showGrid: Boolean,
    sampleLine: Long,
) {
    ElementCanvas(
        icon.w, icon.h,
        icon.elements, selectedId,
        1f, showGrid, true, modifier, true,
        { g ->
            Elements.drawAll(g, icon.elements,
                ElCtx(sampleLine, ColorRef.contrastOn(sampleLine),
                    mapOf("code" to "M", "num" to "08", "no" to "M08", "name" to tr("中央")), null, null))
        },
        { setSelectedId(it) },
        { els, done ->
            if (done) commit(icon.copy(elements = els))
            else onChange(icon.copy(elements = els))
        },
    )
}
