/*
 * The design system's controls: buttons (B3Button, SmallBtn), chips and their scrolling row, the
 * text field, the switch and its row, segmented and grid choosers, steppers, sliders and the
 * remembered setting tabs. None keeps the value it shows: each draws what the caller passes and
 * reports changes through its callback (sliders hold the dragged value only while dragging).
 */
package com.dorletro.metro.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.B3Palette
import com.dorletro.metro.ui.theme.T
import kotlin.math.roundToInt

/** 主按钮。kind 定配色；compact 更矮；enabled = false 时变淡且不响应。 */
@Composable
fun B3Button(
    text: String,
    modifier: Modifier = Modifier,
    kind: BtnKind = BtnKind.Primary,
    enabled: Boolean = true,
    compact: Boolean = false,
    onClick: () -> Unit,
) {
    // The colour set is read once here; bg, fg and edge below come from it, except for Light,
    // which reads B3Palette directly.
    val c = B3.c
    // 底色 / 字色 / 描边（null = 无描边）
    val (bg, fg, edge) = when (kind) {
        // Only Primary gets the cast shadow further down, and only while enabled. The other kinds
        // stand flat, with or without a border.
        BtnKind.Primary -> Triple(c.action, c.onAction, null)
        BtnKind.Secondary -> Triple(c.raised, c.ink, c.line)
        BtnKind.Ghost -> Triple(Color.Transparent, c.ink, null)
        // Danger uses c.alert for both the text and the 1.5 dp border, over the same raised fill
        // as Secondary.
        BtnKind.Danger -> Triple(c.raised, c.alert, c.alert)
        BtnKind.Light -> Triple(B3Palette.cream, B3Palette.plum, null)
        // Outline fills nothing and draws text and border in c.onBrand, so whatever lies behind
        // the button shows through it.
        BtnKind.Outline -> Triple(Color.Transparent, c.onBrand, c.onBrand)
    }
    // One shape serves shadow, clip and border, so their corners line up: 14 dp when compact, 18
    // dp otherwise.
    val shape = RoundedCornerShape(if (compact) 14.dp else 18.dp)
    // Order matters here. alpha wraps everything, so a disabled button fades its shadow, fill and
    // text together. castShadow comes before clip, so the clip does not cut it off. press comes
    // before padding, so the padded area takes the click. While disabled, no click modifier is
    // attached at all.
    Box(
        modifier.heightIn(min = if (compact) 40.dp else 50.dp).alpha(if (enabled) 1f else 0.4f)
            .then(if (kind == BtnKind.Primary && enabled) Modifier.castShadow(shape, c.cast, 3.dp) else Modifier)
            .clip(shape).background(bg)
            .then(if (edge != null) Modifier.border(1.5.dp, edge, shape) else Modifier)
            .then(if (enabled) Modifier.press(0.97f, onClick) else Modifier)
            .padding(horizontal = if (compact) 14.dp else 20.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label stays on one line and ends in an ellipsis when it is too long, so the button
        // keeps its single-line height.
        Text(text, color = fg, style = if (compact) T.button.copy(fontSize = 14.sp) else T.button,
            textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** 小胶囊按钮；selected 时用 dockSelected 底。 */
@Composable
fun SmallBtn(text: String, enabled: Boolean = true, selected: Boolean = false, onClick: () -> Unit) {
    val c = B3.c
    val shape = RoundedCornerShape(18.dp)
    // When selected, fill and border are both dockSelected, so the outline merges into the fill.
    // Unselected, a c.line border rims the raised fill.
    Box(
        Modifier.height(36.dp).alpha(if (enabled) 1f else 0.4f).clip(shape)
            .background(if (selected) c.dockSelected else c.raised)
            .border(1.dp, if (selected) c.dockSelected else c.line, shape)
            // Greyed, it still takes its click, so nothing reaches what lies beneath it.
            .then(if (enabled) Modifier.press(0.94f, onClick) else Modifier.clickable(enabled = false) {})
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = if (selected) c.onDockSelected else c.ink, style = T.label.copy(fontSize = 13.sp), maxLines = 1) }
}

/** 选择用的胶囊；color 不为 null 时前面加一粒色点。 */
@Composable
fun B3Chip(text: String, selected: Boolean, color: Color? = null, onClick: () -> Unit) {
    val c = B3.c
    val shape = RoundedCornerShape(18.dp)
    // Unlike SmallBtn, a chip has no disabled state: press is always attached.
    Row(
        Modifier.height(36.dp).clip(shape).background(if (selected) c.dockSelected else c.raised)
            .border(1.dp, if (selected) c.dockSelected else c.line, shape)
            .press(0.95f, onClick).padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a colour, a 10 dp dot and a 6 dp gap sit before the text.
        if (color != null) {
            Box(Modifier.size(10.dp).clip(CircleShape).background(color))
            Spacer(Modifier.width(6.dp))
        }
        Text(text, color = if (selected) c.onDockSelected else c.ink, style = T.label.copy(fontSize = 13.sp), maxLines = 1)
    }
}

/** 可横向滚动（鼠标可拖）的胶囊行。 */
@Composable
fun ChipRow(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // fadeEdges and hScroll get this one state, so both see the same scroll position.
    val sc = rememberScrollState()
    Row(
        modifier.fillMaxWidth().fadeEdges(sc).hScroll(sc),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/**
 * 文本框：label 在上，placeholder 在空时显示。minLines > 1 时默认多行；numeric 弹数字键盘。
 */
@Composable
fun B3Field(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    minLines: Int = 1,
    singleLine: Boolean = minLines <= 1,
    numeric: Boolean = false,
) {
    val c = B3.c
    // Focus is the only state the field keeps itself. onFocusChangedCompat sets it, and it
    // switches the border between 1.5 dp in c.action and 1 dp in c.line.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(16.dp)
    Column(modifier) {
        if (label != null) {
            Text(label, Modifier.padding(start = 4.dp, bottom = 4.dp), color = c.inkMuted, style = T.label)
        }
        // minLines is forced to 1 when singleLine is set. So a caller passing singleLine = true
        // with minLines = 3 still gets a one-line field. numeric asks for a Decimal keyboard type
        // but does not filter what is typed.
        BasicTextField(
            value, onValueChange,
            Modifier.fillMaxWidth().heightIn(min = 48.dp).clip(shape).background(c.surface)
                .border(if (focused) 1.5.dp else 1.dp, if (focused) c.action else c.line, shape)
                .onFocusChangedCompat { focused = it }.padding(horizontal = 14.dp, vertical = 12.dp),
            textStyle = T.body.copy(color = c.ink),
            keyboardOptions = if (numeric) KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default,
            singleLine = singleLine,
            minLines = if (singleLine) 1 else minLines,
            cursorBrush = SolidColor(c.ink),
            decorationBox = { inner ->
                Box {
                    // The placeholder shows only while value is empty. It is drawn first in the
                    // Box, so the inner field and its cursor sit on top of it.
                    if (value.isEmpty() && placeholder != null) Text(placeholder, color = c.inkMuted, style = T.body)
                    inner()
                }
            },
        )
    }
}

/** 开关：轨道从 line 渐变到 action，圆钮随之滑动（与 ToggleGrid 同款）。 */
@Composable
fun B3Switch(checked: Boolean, onChange: (Boolean) -> Unit) {
    val c = B3.c
    // A damping ratio of 0.62 is below 1, so the spring overshoots and k briefly passes 0 or 1.
    // The track colour clamps k for lerp, while the knob offset uses it raw and so bounces
    // slightly.
    val k by animateFloatAsState(if (checked) 1f else 0f, spring(dampingRatio = 0.62f, stiffness = 520f), label = "sw")
    // A tap only reports !checked; the switch moves only when the caller passes the new checked
    // value back.
    Box(
        Modifier.size(40.dp, 24.dp).clip(CircleShape).background(lerp(c.line, c.action, k.coerceIn(0f, 1f)))
            .press(0.92f) { onChange(!checked) },
    ) {
        // The knob's x is 2 + 16·k dp: 2 dp when off, 18 dp when on. A 20 dp knob then ends at 38
        // dp, leaving the same 2 dp margin on the right of the 40 dp track.
        Box(
            Modifier.offset(x = 2.dp + 16.dp * k, y = 2.dp).size(20.dp).clip(CircleShape)
                .background(if (c.night) B3Palette.cream else Color.White),
        )
    }
}

/** 文字 + 开关的一行。 */
@Composable
fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().heightIn(min = 44.dp), verticalAlignment = Alignment.CenterVertically) {
        // The label takes all the leftover width, which pushes the switch to the row's right end.
        Text(label, Modifier.weight(1f), color = B3.c.ink, style = T.body)
        Spacer(Modifier.width(10.dp))
        B3Switch(checked, onChange)
    }
}

/** 分段选择：等宽若干段，选中段用 dockSelected 底。 */
@Composable
fun B3Segmented(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    val c = B3.c
    val shape = RoundedCornerShape(22.dp)
    // The outer 44 dp height minus 4 dp padding on each side leaves 36 dp, the segment height. The
    // 22 dp outer corner minus that padding gives the 18 dp inner corner, so the two outlines run
    // parallel.
    Row(
        Modifier.fillMaxWidth().height(44.dp).clip(shape).background(c.raised).border(1.dp, c.line, shape).padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        labels.forEachIndexed { i, l ->
            val on = i == selected
            Box(
                Modifier.weight(1f).height(36.dp).clip(RoundedCornerShape(18.dp))
                    .background(if (on) c.dockSelected else Color.Transparent).press(0.96f) { onSelect(i) },
                contentAlignment = Alignment.Center,
            ) { AutoText(l, T.label.copy(fontSize = 13.sp), if (on) c.onDockSelected else c.ink, min = 9f, align = TextAlign.Center) }
        }
    }
}

/** 网格单选：每行 columns 个，末行补空位保持等宽。 */
@Composable
fun <T> OptionGrid(options: List<Pair<T, String>>, selected: T, columns: Int, onSelect: (T) -> Unit) {
    val c = B3.c
    // A cell lights when its value equals selected by ==. Two options with equal values therefore
    // light together and report the same value.
    GridRows(options, columns) { (v, l) ->
        val on = v == selected
        val shape = RoundedCornerShape(14.dp)
        Box(
            Modifier.weight(1f).heightIn(min = 44.dp).clip(shape)
                .background(if (on) c.dockSelected else c.raised)
                .border(1.dp, if (on) c.dockSelected else c.line, shape)
                .press(0.96f) { onSelect(v) }.padding(horizontal = 6.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center,
        ) { AutoText(l, T.label.copy(fontSize = 13.sp), if (on) c.onDockSelected else c.ink, maxLines = 2, min = 9f, align = TextAlign.Center) }
    }
}

/** 整数步进器网格：每格标题、当前值（动画，占满一行，窄格也放得下）、减与加；超出范围的一侧不可点。 */
@Composable
fun StepGrid(items: List<StepItem>, cols: Int = 2) {
    val c = B3.c
    GridRows(items, cols) {
        val shape = RoundedCornerShape(18.dp)
        Column(
            Modifier.weight(1f).clip(shape).background(c.raised).border(1.dp, c.line, shape).padding(10.dp),
        ) {
            Text(it.label, color = c.inkMuted, style = T.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The number animates whenever it.value changes between compositions.
            AnimatedContent(it.value, Modifier.fillMaxWidth(), label = "step") { v -> StepGridLabel(v, c) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Each side greys out at its bound, and the result is still clamped. With range
                // 0..5 and a value of 7 passed in, ＋ is disabled and － reports 5 rather than 6.
                SmallBtn("－", enabled = it.value > it.range.first) { it.onChange((it.value - 1).coerceIn(it.range)) }
                SmallBtn("＋", enabled = it.value < it.range.last) { it.onChange((it.value + 1).coerceIn(it.range)) }
            }
        }
    }
}

/**
 * 滑杆行：标题与数值在上，滑杆在下。拖动时 onChange 实时回调，松手时 onCommit 收到最终值、
 * onChangeFinished 被调用。step > 0 时数值对齐到 range.start + n × step。
 */
@Composable
fun SliderRow(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    step: Float = 0f,
    fmt: ((Float) -> String)? = null,
    onCommit: ((Float) -> Unit)? = null,
    onChangeFinished: (() -> Unit)? = null,
    onChange: (Float) -> Unit = {},
) {
    val c = B3.c
    // 拖动中的值；松手后回到调用方给的 value
    var live by remember { mutableStateOf<Float?>(null) }
    // While dragging, the slider shows its own value. Once live is cleared, it shows whatever the
    // caller passes in value again.
    val shown = live ?: value
    Column(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, Modifier.weight(1f), color = c.ink, style = T.label.copy(fontSize = 13.sp))
            // fmt wins when given. Otherwise a step of 1 or more shows a whole number, and any
            // smaller step, including 0, shows two decimals, e.g. 0.5 as "0.50".
            val txt = fmt?.invoke(shown) ?: if (step >= 1f) shown.roundToInt().toString() else "%.2f".format(shown)
            Text(txt, color = c.inkMuted, style = T.label.copy(fontSize = 13.sp))
        }
        // The caller's value is clamped before it reaches Slider, so an out-of-range value draws
        // at the nearest end.
        Slider(
            shown.coerceIn(range.start, range.endInclusive),
            { v ->
                val s = if (step > 0f) (range.start + ((v - range.start) / step).roundToInt() * step).coerceIn(range.start, range.endInclusive) else v
                live = s
                onChange(s)
            },
            Modifier.fillMaxWidth(),
            valueRange = range,
            onValueChangeFinished = {
                live?.let { onCommit?.invoke(it) }
                onChangeFinished?.invoke()
                live = null
            },
            colors = SliderDefaults.colors(
                thumbColor = c.action, activeTrackColor = c.action, inactiveTrackColor = c.line,
            ),
        )
    }
}

/** 一组滑杆（可带标题的分组卡片）。 */
@Composable
fun SliderGroup(title: String?, items: List<SliderItem>) {
    Group(title) {
        // Only onChange is passed on, so grouped sliders report live values but get no onCommit or
        // onChangeFinished.
        items.forEach { SliderRow(it.label, it.value, it.range, it.step, it.fmt, onChange = it.onChange) }
    }
}

// 各设置面板最近选中的标签页，按 key 记住（切换对象后回来仍停在原来的页）
private val tabMemory = HashMap<String, Int>()

/** 设置分类标签页：上面是标签条，下面是选中页的内容；选中页按 key 记住。 */
@Composable
fun SettingTabs(tabs: List<String>, key: String, content: @Composable ColumnScope.(Int) -> Unit) {
    // remember(key) re-reads the map when key changes. For example, after picking tab 2 under one
    // key, switching to another key and back reopens tab 2.
    var sel by remember(key) { mutableStateOf(tabMemory[key] ?: 0) }
    // The stored index is clamped but not rewritten. A remembered 3 with only two tabs shows tab
    // 1, and the 3 is used again if the tabs grow back. An empty list gives 0.
    val i = sel.coerceIn(0, maxOf(0, tabs.size - 1))
    Column(Modifier.fillMaxWidth()) {
        // A pick updates both the local state and the process-wide map, so the choice survives
        // this composable leaving and returning.
        TabStrip(tabs, i) { sel = it; tabMemory[key] = it }
        Spacer(Modifier.height(12.dp))
        // content receives the clamped index, never the raw stored one.
        content(i)
    }
}
