/*
 * Layout pieces of the design system: gaps, titled setting groups and rows, the page top bar,
 * flat, sticker and folding cards, an auto-filling grid, self-shrinking text, the brand mark,
 * long-shadow display text, colour swatches, the undo/redo pill, the glass module dock and a
 * scrolling tab strip. Colours come from B3.c and text styles from T.
 */
package com.dorletro.metro.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import kotlin.math.ceil

/** 纵向留白。 */
@Composable
fun Gap(d: Dp) = Spacer(Modifier.size(d))

/** 带标题的设置分组：小标题（可带右侧附加内容）+ 一张卡片。title = null 时只有卡片。 */
@Composable
fun Group(
    title: String?,
    extra: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The colour set is read once here and reused for the header text, the card fill and its
    // outline.
    val c = B3.c
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        // The header row appears when either a title or extra content is given; with only extra,
        // the title slot is an empty string, which still takes the weighted space and keeps extra
        // at the right edge.
        if (title != null || extra != null) {
            Row(Modifier.fillMaxWidth().padding(start = 4.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(title ?: "", Modifier.weight(1f), color = c.inkMuted, style = T.label)
                extra?.invoke(this)
            }
        }
        // The same 22dp shape drives clip, background and border, so the outline follows the
        // rounded corners exactly.
        val shape = RoundedCornerShape(22.dp)
        // The caller's content runs in this column's scope, with its children spaced 10dp apart
        // inside 14dp of padding.
        Column(
            Modifier.fillMaxWidth().clip(shape).background(c.raised).border(1.dp, c.line, shape).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

/** 页面里的小节标题，右侧可放附加按钮。 */
@Composable
fun SectionTitle(text: String, trailing: (@Composable RowScope.() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(top = 18.dp, bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // The weighted title takes the leftover width, so trailing sits at the far right at its
        // natural size.
        Text(text, Modifier.weight(1f), color = B3.c.ink, style = T.h3)
        trailing?.invoke(this)
    }
}

/** 设置行：标题 + 可选说明，右侧放控件；给了 onClick 则整行可点。 */
@Composable
fun SettingRow(
    title: String,
    sub: String? = null,
    onClick: (() -> Unit)? = null,
    control: (@Composable RowScope.() -> Unit)? = null,
) {
    val c = B3.c
    // Without onClick the chain gets no press modifier, so the row does not react to taps; with
    // it, press sits after the 14dp clip and before the padding.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 48.dp).clip(RoundedCornerShape(14.dp))
            .then(if (onClick != null) Modifier.press(0.98f, onClick) else Modifier)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weighted texts are measured after the control, so the control keeps its natural width
        // and the texts wrap in what remains.
        Column(Modifier.weight(1f)) {
            Text(title, color = c.ink, style = T.body)
            if (sub != null) Text(sub, color = c.inkMuted, style = T.caption)
        }
        // The 10dp spacer is added only with a control, so a row with no control has no trailing
        // gap.
        if (control != null) {
            Spacer(Modifier.width(10.dp))
            control()
        }
    }
}

/** 页面顶栏：返回钮、标题与副标题、右侧动作。 */
@Composable
fun TopBar(
    title: String,
    onBack: () -> Unit,
    sub: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val c = B3.c
    // The background comes before statusBarsPadding, so the surface colour also fills behind the
    // status bar; the 64dp minimum height applies to the area below that inset.
    Row(
        Modifier.fillMaxWidth().background(c.surface).statusBarsPadding().heightIn(min = 64.dp)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 44dp circular back button; its semantics give screen readers the translated label,
        // since the chevron carries no text.
        Box(
            Modifier.size(44.dp).clip(CircleShape).background(c.raised).border(1.dp, c.line, CircleShape)
                .press(0.9f, onBack).semantics { contentDescription = tr("返回") },
            contentAlignment = Alignment.Center,
        ) { Chevron(c.ink, 180f) }
        Spacer(Modifier.width(12.dp))
        // The actions row is measured first, then the title column takes the rest and cuts each
        // line to one with an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(title, color = c.ink, style = T.h3, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (sub != null) Text(sub, color = c.inkMuted, style = T.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically, content = actions)
    }
}

/** 平面卡片：raised 底、细描边。 */
@Composable
fun FlatCard(modifier: Modifier = Modifier, padding: Dp = 16.dp, content: @Composable ColumnScope.() -> Unit) {
    val c = B3.c
    val shape = RoundedCornerShape(22.dp)
    // The caller's modifier comes first in the chain, so any size or padding it sets applies
    // outside the clip, fill and border.
    Column(modifier.fillMaxWidth().clip(shape).background(c.raised).border(1.dp, c.line, shape).padding(padding), content = content)
}

/** 贴纸卡片：带平面投影，按下时沉到投影上。 */
@Composable
fun StickerCard(modifier: Modifier = Modifier, onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val c = B3.c
    val shape = RoundedCornerShape(22.dp)
    // castPress comes before clip, so whatever it draws is not cut by the card's own clip; the
    // outline is 1.5dp in ink colour rather than the usual line colour.
    Column(
        modifier.castPress(shape, c.cast, 5.dp, onClick = onClick).clip(shape).background(c.raised)
            .border(1.5.dp, c.ink, shape).padding(14.dp),
        content = content,
    )
}

/** 可折叠卡片：标题行（色点、标题、摘要、附加控件、箭头）点按展开 / 收起内容。 */
@Composable
fun FoldCard(
    title: String,
    summary: String,
    open: Boolean,
    onToggle: () -> Unit,
    dot: Color? = null,
    accent: Boolean = false,
    header: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val c = B3.c
    val shape = RoundedCornerShape(20.dp)
    // turn springs between 0 and 90; a damping ratio of 0.7 lets it overshoot a little before it
    // settles, and the value goes to the Chevron in the header.
    val turn by animateFloatAsState(if (open) 90f else 0f, spring(dampingRatio = 0.7f, stiffness = 500f), label = "fold")
    // With accent the outline becomes 2dp in the action colour instead of 1dp in the line colour.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 4.dp).clip(shape).background(c.raised)
            .border(if (accent) 2.dp else 1.dp, if (accent) c.action else c.line, shape),
    ) {
        // The whole header row is the toggle target, and any header content placed in it sits
        // inside that target.
        Row(
            Modifier.fillMaxWidth().heightIn(min = 56.dp).press(0.99f, onToggle).padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 12dp dot and its 10dp gap appear only when a colour is given.
            if (dot != null) {
                Box(Modifier.size(12.dp).clip(CircleShape).background(dot))
                Spacer(Modifier.width(10.dp))
            }
            Column(Modifier.weight(1f)) {
                Text(title, color = c.ink, style = T.label.copy(fontSize = 14.sp), maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(summary, color = c.inkMuted, style = T.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (header != null) {
                Spacer(Modifier.width(8.dp))
                header()
            }
            Spacer(Modifier.width(8.dp))
            Chevron(c.inkMuted, turn)
        }
        // Opening expands on a spring and fades in over 180ms; closing shrinks over 200ms and
        // fades out in 120ms, so the content is gone before the card finishes collapsing.
        AnimatedVisibility(
            open,
            enter = expandVertically(spring(dampingRatio = 0.86f, stiffness = 520f)) + fadeIn(tween(180)),
            exit = shrinkVertically(tween(200)) + fadeOut(tween(120)),
        ) {
            Column(Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, bottom = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
        }
    }
}

/** 自动列数的网格：按可用宽度每格约 110dp，末行用空位补齐。 */
@Composable
fun <T> AutoGrid(items: List<T>, content: @Composable (T) -> Unit) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Width divided by 110dp is truncated, with a floor of 2. For example, 360dp gives 3.27,
        // so 3 columns; 200dp gives 1.8, which rises to 2. The gaps are not subtracted, so with 3
        // columns at 360dp each cell is about (360 − 20) / 3 ≈ 113dp.
        val cols = maxOf(2, (maxWidth / 110.dp).toInt())
        // Each cell is wrapped in a Box weighted 1f, so all cells in a row share the width
        // equally.
        GridRows(items, cols, 10.dp) { Box(Modifier.weight(1f)) { content(it) } }
    }
}

/** 每行 cols 格的网格，末行用空位补齐保持等宽；cell 在行里画一格（自己占 weight(1f)）。 */
@Composable
internal fun <T> GridRows(items: List<T>, cols: Int, gap: Dp = 8.dp, cell: @Composable RowScope.(T) -> Unit) {
    // cols is clamped to at least 1, because chunked throws on a size of 0 or less.
    val n = maxOf(1, cols)
    Column(verticalArrangement = Arrangement.spacedBy(gap)) {
        // Items are split into rows of n; for example, 7 items with 3 columns give rows of 3, 3
        // and 1, and an empty list gives no rows.
        items.chunked(n).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                row.forEach { cell(it) }
                // Short rows are padded with weighted spacers; in the 7-item case the last row
                // gets 2, so its single cell keeps a third of the width.
                repeat(n - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** 放不下时逐步缩小字号（最小 min sp）的文字。 */
@Composable
fun AutoText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    min: Float = 10f,
    align: TextAlign = TextAlign.Start,
) {
    // StepBased tries sizes from style.fontSize down to min in 0.5sp steps and keeps the largest
    // that fits within maxLines; only text that still overflows at min gets an ellipsis.
    BasicText(
        text, modifier, style.copy(color = color, textAlign = align),
        overflow = TextOverflow.Ellipsis, maxLines = maxLines,
        autoSize = TextAutoSize.StepBased(minFontSize = min.sp, maxFontSize = style.fontSize, stepSize = 0.5.sp),
    )
}

/** 品牌标记：内置字体没有品牌字形，画一个实心圆角方块作占位。 */
@Composable
fun LkMark(size: Dp, color: Color) {
    // The corner radius is a quarter of the side, so a 24dp mark has 6dp corners.
    Box(Modifier.size(size).clip(RoundedCornerShape(size / 4)).background(color))
}

/**
 * 长投影文字：在文字后面沿对角线铺一条投影，长度为字号 × dense × progress；steep 时更陡（60°）。
 */
@Composable
fun LongShadowText(
    text: String,
    style: TextStyle,
    color: Color,
    shadow: Color,
    dense: Float,
    progress: Float = 1f,
    steep: Boolean = false,
) {
    val tm = rememberTextMeasurer()
    // The text measurement is cached per text and style, so redrawing with a new progress does not
    // measure again.
    val layout = remember(text, style) { tm.measure(text, style) }
    val d = LocalDensity.current
    // The full shadow length in pixels, for example 40sp at density 2 is 80px, and dense 0.5 gives
    // 40px.
    val len = with(d) { style.fontSize.toPx() } * dense
    // The canvas is sized to the text alone, so the shadow copies are drawn past its bottom-right
    // edge.
    Canvas(Modifier.size(with(d) { layout.size.width.toDp() }, with(d) { layout.size.height.toDp() })) {
        val l = len * progress.coerceIn(0f, 1f)
        // 每步 1px 沿方向铺开；45° 时 x、y 各走一步，陡时 x 只走一半
        val dx = if (steep) 0.5f else 1f
        // ceil rounds a fractional length up, for example 20.3px gives 21 copies; a progress of 0
        // gives no copies, leaving only the text.
        val n = ceil(l).toInt()
        // Copies are drawn from the farthest to the nearest, and the text itself is drawn last so
        // it sits on top of the shadow.
        for (i in n downTo 1) drawText(layout, shadow, Offset(i * dx, i.toFloat()))
        drawText(layout, color)
    }
}

/** 圆形色块，选中时加墨色粗圈。 */
@Composable
fun Swatch(color: Color, selected: Boolean, size: Dp, onClick: () -> Unit) {
    val c = B3.c
    // A selected swatch gets a 3dp ink ring; otherwise a 1dp line-colour ring.
    Box(
        Modifier.size(size).clip(CircleShape).background(color)
            .border(if (selected) 3.dp else 1.dp, if (selected) c.ink else c.line, CircleShape)
            .press(0.9f, onClick),
    )
}

/** 顶栏里的撤销 / 重做胶囊，不可用的一侧变淡且不响应。 */
@Composable
fun UndoPill(canUndo: Boolean, canRedo: Boolean, onUndo: () -> Unit, onRedo: () -> Unit) {
    val c = B3.c
    val shape = RoundedCornerShape(22.dp)
    Row(Modifier.height(40.dp).clip(shape).background(c.raised).border(1.dp, c.line, shape), verticalAlignment = Alignment.CenterVertically) {
        // Each entry pairs a glyph, a translated label, and an enabled flag with its action; the
        // destructuring on the next line splits that pair.
        listOf(Triple("↶", tr("撤销"), canUndo to onUndo), Triple("↷", tr("重做"), canRedo to onRedo)).forEach { (g, label, st) ->
            val (on, act) = st
            // A disabled side is drawn at 35% opacity and gets no press modifier, but it keeps its
            // screen-reader label.
            Box(
                Modifier.size(44.dp, 40.dp).alpha(if (on) 1f else 0.35f)
                    .then(if (on) Modifier.press(0.9f, act) else Modifier)
                    .semantics { contentDescription = label },
                contentAlignment = Alignment.Center,
            ) { Text(g, color = c.ink, style = T.h3) }
        }
    }
}

/** 工程页底部的玻璃模块坞：等宽分段，选中段用 dockSelected 底。 */
@Composable
fun GlassDock(labels: List<String>, selected: Int, haze: HazeState, modifier: Modifier = Modifier, onSelect: (Int) -> Unit) {
    val c = B3.c
    val bar = RoundedCornerShape(30.dp)
    // widthIn before fillMaxWidth caps the bar at 620dp on wide screens; the haze effect blurs
    // what lies behind it through the given HazeState under a glass tint.
    Row(
        modifier.widthIn(max = 620.dp).fillMaxWidth().clip(bar)
            .hazeEffect(haze, HazeStyle(c.surface, HazeTint(c.glass), 28.dp, 0.06f, HazeTint(c.surface.copy(alpha = 0.98f))))
            .padding(6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Segments are matched to selected by position, so a selected index outside the list
        // highlights none of them.
        labels.forEachIndexed { i, l ->
            val on = i == selected
            Box(
                Modifier.weight(1f).height(48.dp).clip(RoundedCornerShape(24.dp))
                    .background(if (on) c.dockSelected else Color.Transparent).press(0.94f) { onSelect(i) },
                contentAlignment = Alignment.Center,
            ) {
                // The equal-width segments can be narrow, so labels may shrink to 9sp before they
                // are cut with an ellipsis.
                AutoText(l, T.label.copy(fontSize = 14.sp), if (on) c.onDockSelected else c.ink, min = 9f, align = TextAlign.Center)
            }
        }
    }
}

/** 可横向滚动的标签条，选中项用 dockSelected 底。 */
@Composable
fun TabStrip(tabs: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    val c = B3.c
    val sc = rememberScrollState()
    // fadeEdges and hScroll share one scroll state; unlike the dock, tabs take their text's width
    // and the strip scrolls when they overflow.
    Row(Modifier.fillMaxWidth().fadeEdges(sc).hScroll(sc), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        tabs.forEachIndexed { i, t ->
            val on = i == selected
            val shape = RoundedCornerShape(20.dp)
            // The selected tab's border uses its fill colour, so only unselected tabs show a
            // separate outline.
            Box(
                Modifier.height(40.dp).clip(shape).background(if (on) c.dockSelected else c.raised)
                    .border(1.dp, if (on) c.dockSelected else c.line, shape)
                    .press(0.95f) { onSelect(i) }.padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) { Text(t, color = if (on) c.onDockSelected else c.ink, style = T.label.copy(fontSize = 14.sp), maxLines = 1) }
        }
    }
}
