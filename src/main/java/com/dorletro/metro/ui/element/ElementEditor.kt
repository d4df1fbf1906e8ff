/*
 * Provides the element editor: a design canvas of size w×h with its own zoom and pan, plus helpers
 * that create new elements and a property panel for the selected one. A press is mapped from
 * screen to design coordinates through sc/ox/oy and hit-tested against the selected element's
 * handles, then against element boxes. Dragging builds edited copies of the element list and
 * reports them through onChange. The Boolean passed with each change is false for live updates and
 * true for a commit. Callers own the element list and the selection; the canvas itself keeps only
 * its measured size, view zoom and view pan.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.dp

import com.dorletro.metro.model.ElKind
import com.dorletro.metro.model.Element
import com.dorletro.metro.model.Project
import com.dorletro.metro.model.Pt
import com.dorletro.metro.model.parseNum
import com.dorletro.metro.render.AndroidGfx
import com.dorletro.metro.render.Gfx
import com.dorletro.metro.render.PathData
import com.dorletro.metro.render.androidCanvas
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.components.ChipRow
import com.dorletro.metro.ui.components.Group
import com.dorletro.metro.ui.components.SettingTabs
import com.dorletro.metro.ui.components.SliderGroup
import com.dorletro.metro.ui.components.SliderItem
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.wheelZoom
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

// ===================== 设计画布 =====================

@Composable
fun ElementCanvas(
    w: Float,
    h: Float,
    elements: List<Element>,
    selected: String?,
    grid: Float,
    showGrid: Boolean,
    snap: Boolean,
    modifier: Modifier = Modifier,
    // 是否铺棋盘格底（否则白色实底）
    checker: Boolean = false,
    draw: (Gfx) -> Unit,
    onSelect: (String?) -> Unit,
    onChange: (List<Element>, Boolean /* commit */) -> Unit
) {
    val c = B3.c
    // Starts at 1×1 rather than zero so the scale and offsets stay finite and nonzero until
    // onSizeChanged reports the real pixel size.
    var size by remember { mutableStateOf(Size(1f, 1f)) }
    // 画布自身的缩放 / 平移：滚轮以光标为锚放大缩小，空白拖动平移
    var viewZoom by remember { mutableFloatStateOf(1f) }
    // Screen-pixel shift added on top of the centred position of the design; the wheel handler and
    // empty-space drags both write it.
    var viewPan by remember { mutableStateOf(Offset.Zero) }
    // The pointerInput block is keyed only on w and h, so it keeps running across recompositions;
    // these updated-state holders let it read the latest elements, selection and callbacks without
    // restarting the gesture loop.
    val current by rememberUpdatedState(elements)
    val selectedNow by rememberUpdatedState(selected)
    // Movement of the pointer at or under this pixel distance counts as a tap, which only selects.
    val slop = LocalViewConfiguration.current.touchSlop

    val onSelectNow by rememberUpdatedState(onSelect)
    val onChangeNow by rememberUpdatedState(onChange)

    // Fit scale: the design takes at most 90% of the width and 88% of the height, multiplied by
    // the user zoom. Example: a 1000×800 view showing a 500×400 design gives min(1.8, 1.76) =
    // 1.76.
    fun sc() = min(size.width * 0.9f / w, size.height * 0.88f / h) * viewZoom
    // Centres the scaled design, then adds the pan. Continuing the example: (1000 − 500·1.76) / 2
    // = 60 px.
    fun ox() = (size.width - w * sc()) / 2f + viewPan.x
    fun oy() = (size.height - h * sc()) / 2f + viewPan.y
    // Inverse of the translate-then-scale applied when drawing, so hit tests line up with what is
    // painted.
    fun toDesign(p: Offset) = Offset((p.x - ox()) / sc(), (p.y - oy()) / sc())
    // Rounds to the nearest grid multiple when snapping is on, e.g. grid 10 turns 23.4 into 20 and
    // 26 into 30. A grid of zero or less leaves the value unchanged.
    fun sn(v: Float) = if (snap && grid > 0f) (v / grid).roundToInt() * grid else v

    // These are snapshots for the draw lambda; the gesture code calls sc()/ox()/oy() live because
    // zoom, pan and size can change while a gesture runs.
    val scale = sc()
    val ox = ox()
    val oy = oy()
    // Handle radius in screen units; dividing it by the scale keeps handles the same on-screen
    // size at any zoom.
    val handleR = 14.dp

    Box(
        modifier = modifier.background(c.line.copy(alpha = 0.35f))
            .onSizeChanged { size = Size(it.width.toFloat(), it.height.toFloat()) }
            // 滚轮：以鼠标位置为中心放大 / 缩小画布
            .wheelZoom { k, at ->
                val zNew = (viewZoom * k).coerceIn(0.4f, 8f)
                // Zoom is clamped to 0.4–8 before the ratio is taken, so the pan correction
                // matches the zoom actually applied.
                val ratio = zNew / viewZoom
                val cx = size.width / 2f + viewPan.x
                val cy = size.height / 2f + viewPan.y
                // Keeps the point under the cursor fixed. A point d px from the design centre
                // would move to d·ratio, and shifting the pan by d·(1 − ratio) puts it back.
                // Example: zooming 1→2 with the cursor 100 px right of centre shifts the pan by
                // −100.
                viewPan = Offset(viewPan.x + (at.x - cx) * (1 - ratio), viewPan.y + (at.y - cy) * (1 - ratio))
                viewZoom = zNew
            }
            .pointerInput(w, h) {
                // 按在选中元素的手柄上 → 改形状；按在元素上 → 选中并拖动；空白 → 平移视图
                awaitEachGesture {
                    // requireUnconsumed = false lets the canvas see presses even when something
                    // else has already consumed them.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    val start = toDesign(down.position)
                    // Snapshot taken at the press; every move event is recomputed from this list,
                    // not from the previously emitted one.
                    val cur = current
                    val selEl = cur.firstOrNull { it.id == selectedNow }
                    // 手柄命中半径换算成设计坐标
                    val touchR = handleR.toPx() / sc()
                    // −2 means no handle was hit. Locked selected elements never get a handle, so
                    // they cannot be reshaped.
                    var handle = -2 // -1 = 右下缩放点，>= 0 = 顶点序号
                    if (selEl != null && !selEl.locked) {
                        if (selEl.kind == ElKind.POLY || selEl.kind == ElKind.LINE) {
                            // The first vertex within touchR wins. Vertices are stored relative to
                            // the element's x/y, so they are offset to absolute design coordinates
                            // before the distance test.
                            handle = selEl.points.indexOfFirst { p ->
                                (Offset(selEl.x + p.x, selEl.y + p.y) - start).getDistance() <= touchR
                            }.let { if (it < 0) -2 else it }
                        } else if ((Offset(selEl.x + selEl.w, selEl.y + selEl.h) - start).getDistance() <= touchR) {
                            handle = -1
                        }
                    }
                    // A handle hit targets the selected element even when the press lies outside
                    // its box. Otherwise the last element in the list whose box contains the press
                    // is taken, and null means empty space, which pans the view.
                    val target = if (handle != -2) selEl else cur.lastOrNull {
                        // The containment test is inclusive on all four edges.
                        start.x >= it.x && start.x <= it.x + it.w && start.y >= it.y && start.y <= it.y + it.h
                    }
                    // Calls onSelect only when the selection actually changes; pressing empty
                    // space clears the selection.
                    if (target?.id != selectedNow) onSelectNow(target?.id)
                    var moved = false
                    var last: List<Element>? = null
                    while (true) {
                        // Follows only the pointer that went down; the loop ends once that pointer
                        // is gone or released.
                        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                        if (!change.pressed) break
                        if (!moved) {
                            // Events stay unconsumed until the slop is exceeded, so a tap moves
                            // nothing.
                            if ((change.position - down.position).getDistance() <= slop) continue
                            moved = true
                        }
                        change.consume()
                        if (target == null) {
                            // Panning works in screen pixels, using the per-event delta rather
                            // than the total since the press.
                            viewPan += change.position - change.previousPosition
                            continue
                        }
                        // A locked target still swallows the drag but produces no changes; last
                        // stays null, so no commit is sent.
                        if (target.locked) continue
                        // Total design-space offset since the press. Because it is applied to the
                        // press-time snapshot, deltas do not accumulate across events.
                        val d = toDesign(change.position) - start
                        val next = cur.map { el ->
                            if (el.id != target.id) el else when {
                                // Vertex drag: the absolute vertex position is snapped, then
                                // converted back to element-relative. The element's x/y/w/h stay
                                // unchanged.
                                handle >= 0 -> el.copy(points = el.points.mapIndexed { i, p ->
                                    if (i == handle) Pt(sn(el.x + p.x + d.x) - el.x, sn(el.y + p.y + d.y) - el.y) else p
                                })
                                // Resize moves only the bottom-right corner; the top-left stays
                                // fixed and each side is at least 1. Example: x = 10, w = 50, d.x
                                // = 17 and grid 10 give sn(77) = 80, so w = 70.
                                handle == -1 -> el.copy(
                                    w = max(1f, sn(el.x + el.w + d.x) - el.x),
                                    h = max(1f, sn(el.y + el.h + d.y) - el.y)
                                )
                                else -> el.copy(x = sn(el.x + d.x), y = sn(el.y + d.y))
                            }
                        }
                        // Remembers the latest list so the release can commit exactly what was
                        // last previewed.
                        last = next
                        // Live preview on every move, with commit = false.
                        onChangeNow(next, false)
                    }
                    // Exactly one commit (true) on release, and only if an element actually
                    // changed; taps and pans send none.
                    last?.let { onChangeNow(it, true) }
                }
            }
    ) {
        // Uses the scale and offsets captured at composition, the same mapping that toDesign
        // inverts.
        Canvas(Modifier.fillMaxSize(), onDraw = {
            val cv = this.drawContext.canvas
            // 用 Android 原生画布绘制
            val nc = cv.androidCanvas
            nc.save()
            nc.translate(ox, oy)
            nc.scale(scale, scale)
            val g = AndroidGfx(nc)
            // 底：需要时铺棋盘格，否则白色实底
            if (checker) {
                // Cell size is 1/12 of the longer side, and the last cells are clipped with min to
                // w/h. Example: 600×300 gives cs = 50, for 12×6 cells.
                val cs = (maxOf(w, h) / 12f)
                var gy = 0f; var row = 0
                while (gy < h) {
                    var gx = 0f; var col = 0
                    while (gx < w) {
                        // Colour alternates by the parity of row + col, giving a checkerboard.
                        g.rect(gx, gy, min(w, gx + cs), min(h, gy + cs), 0f,
                            if ((row + col) % 2 == 0) 0xFFFFFFFF.toInt() else 0xFFEDEDED.toInt())
                        gx += cs; col++
                    }
                    gy += cs; row++
                }
            } else g.rect(0f, 0f, w, h, 0f, 0xFFFFFFFF.toInt())
            draw(g)
            // 网格（设计坐标）
            if (showGrid && grid > 0f && grid * scale > 5f) {
                // Grid lines are only drawn when a cell spans more than 5 screen px; widths
                // divided by scale keep them 1 px on screen.
                var gx = 0f
                while (gx <= w) { g.line(gx, 0f, gx, h, 0x22000000.toInt(), 1f / scale, 0); gx += grid }
                var gy = 0f
                while (gy <= h) { g.line(0f, gy, w, gy, 0x22000000.toInt(), 1f / scale, 0); gy += grid }
            }
            g.rect(0f, 0f, w, h, 0f, null, 0x55000000, 1.5f / scale)
            // 选中描边 + 顶点手柄
            val sel = elements.firstOrNull { it.id == selected }
            if (sel != null) {
                // Accent colour shared by the dashed outline and the handles.
                val ac = 0xFFFFAA00.toInt()
                // The dashed outline traces the bounding box even for polygons and lines; dash
                // lengths are divided by scale so they look constant on screen.
                g.path(PathData.poly(listOf(sel.x to sel.y, sel.x + sel.w to sel.y, sel.x + sel.w to sel.y + sel.h, sel.x to sel.y + sel.h), true),
                    null, ac, 2f / scale, 0, 0, floatArrayOf(8f / scale, 5f / scale))
                // Same radius the hit test uses; the drawn circles are smaller (0.6 or 0.7 of it),
                // so the touch area reaches past the visible handle.
                val hr = handleR.toPx() / scale
                // 手柄：多边形/直线是顶点；其余只有右下缩放点
                if (sel.kind == ElKind.POLY || sel.kind == ElKind.LINE) {
                    sel.points.forEach { p -> g.circle(sel.x + p.x, sel.y + p.y, hr * 0.6f, 0xFFFFFFFF.toInt(), ac, 3f / scale) }
                } else {
                    // Resize handle at the bottom-right corner, with fill and stroke swapped
                    // relative to the vertex handles.
                    g.circle(sel.x + sel.w, sel.y + sel.h, hr * 0.7f, ac, 0xFFFFFFFF.toInt(), 3f / scale)
                }
            }
            nc.restore()
        })
        // 画布角落：缩放比例（点按复位）
        Row(Modifier.align(Alignment.BottomEnd).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Shows the current zoom as a percentage; tapping it resets both zoom and pan.
            SmallBtn("${(viewZoom * 100).roundToInt()}%", onClick = { viewZoom = 1f; viewPan = Offset.Zero })
        }
    }
}

// ===================== 属性 =====================

/** 在画布中心放一个该类型的新元素 */
fun newElement(kind: ElKind, w: Float, h: Float, grid: Float): Element {
    // Base unit: the larger of the grid and one sixth of the shorter side, so new elements scale
    // with the design. Example: 600×300 with grid 10 gives ph = 50, so a RECT is 200×100 at (200,
    // 100).
    val ph = maxOf(grid, min(w, h) / 6f)
    val cx = w / 2f; val cy = h / 2f
    return when (kind) {
        // Every kind is centred on (cx, cy) by offsetting x/y by half of its w/h.
        ElKind.TEXT -> Element(kind = kind, x = cx - ph * 3, y = cy - ph * 0.75f, w = ph * 6, h = ph * 1.5f,
            fill = "#FF1A1A1A", text = tr("文字"), size = ph * 1.1f)
        ElKind.RECT -> Element(kind = kind, x = cx - ph * 2, y = cy - ph, w = ph * 4, h = ph * 2, fill = "@line")
        ElKind.ELLIPSE -> Element(kind = kind, x = cx - ph * 1.5f, y = cy - ph * 1.5f, w = ph * 3, h = ph * 3, fill = "#FFFFFFFF", stroke = "@line", strokeWidth = ph * 0.4f)
        ElKind.CAPSULE -> Element(kind = kind, x = cx - ph * 2.5f, y = cy - ph, w = ph * 5, h = ph * 2, fill = "@line")
        ElKind.ARROW -> Element(kind = kind, x = cx - ph * 1.5f, y = cy - ph * 1.5f, w = ph * 3, h = ph * 3, fill = "#FF1A1A1A")
        // Line endpoints are element-relative and run horizontally across the middle of the box.
        ElKind.LINE -> Element(kind = kind, x = cx - ph * 2, y = cy - ph, w = ph * 4, h = ph * 2, radius = 1f, fill = "@none", stroke = "@line", strokeWidth = ph * 0.5f,
            points = listOf(Pt(0f, ph), Pt(ph * 4, ph)))
        // Triangle with its apex at the top centre and its base along the bottom edge of the box.
        ElKind.POLY -> Element(kind = kind, x = cx - ph * 1.5f, y = cy - ph * 1.5f, w = ph * 3, h = ph * 3, fill = "@line",
            points = listOf(Pt(ph * 1.5f, 0f), Pt(ph * 3, ph * 3), Pt(0f, ph * 3)))
        ElKind.BADGE -> Element(kind = kind, x = cx - ph * 1.5f, y = cy - ph * 1.5f, w = ph * 3, h = ph * 3, text = "b:metro", ref = "@line")
        ElKind.ICON -> Element(kind = kind, x = cx - ph * 1.5f, y = cy - ph * 1.5f, w = ph * 3, h = ph * 3, ref = "b:ring")
    }
}

/** 可新增的元素类型及其名称 */
val kindLabels: List<Pair<ElKind, String>>
    get() = listOf(
        ElKind.TEXT to tr("文字"), ElKind.RECT to tr("矩形"), ElKind.ELLIPSE to tr("圆"), ElKind.CAPSULE to tr("胶囊"),
        ElKind.ARROW to tr("箭头"), ElKind.LINE to tr("线"), ElKind.POLY to tr("多边形"), ElKind.BADGE to tr("站号徽章"), ElKind.ICON to tr("站点图标")
    )

/** 在画布中心新增元素的按钮行 */
@Composable
fun AddElementRow(w: Float, h: Float, grid: Float, onAdd: (Element) -> Unit) {
    ChipRow(modifier = Modifier.padding(horizontal = 16.dp)) {
        Text("＋", color = B3.c.inkMuted, style = T.h3)
        // Each tap builds a fresh element from the current w, h and grid.
        for ((k, lab) in kindLabels) SmallBtn(lab, onClick = { onAdd(newElement(k, w, h, grid)) })
    }
}

/** 选中某元素后的设置面板：删除 + 按类型的设置分类 */
@Composable
fun ElementProps(
    e: Element, project: Project?, tokens: List<String>, grid: Float,
    onChange: (Element, Boolean) -> Unit, onDelete: () -> Unit,
    onDup: () -> Unit, onUp: () -> Unit, onDown: () -> Unit
) {
    val c = B3.c
    // Shorthand for an edit that commits immediately.
    fun set(n: Element) = onChange(n, true)
    Column(Modifier.fillMaxWidth()) {
        ChipRow {
            SmallBtn(tr("复制"), onClick = onDup)
            SmallBtn(tr("上移一层"), onClick = onUp)
            SmallBtn(tr("下移一层"), onClick = onDown)
            SmallBtn(if (e.locked) tr("解锁") else tr("锁定"), onClick = { set(e.copy(locked = !e.locked)) })
            SmallBtn(tr("删除"), onClick = onDelete)
        }
        // 按类型拆成「外观 / 位置」两个设置分类（文字三分：文字 / 字体 / 位置）
        val tabs = when (e.kind) {
            ElKind.TEXT -> listOf(tr("文字"), tr("字体"), tr("位置"))
            ElKind.BADGE, ElKind.ICON -> listOf(tr("内容"), tr("位置"))
            else -> listOf(tr("外观"), tr("位置"))
        }
        // Tabs are chosen by index, and the content is chosen by comparing the tab's translated
        // label. The labels here and the conditions below must therefore use the same tr strings.
        SettingTabs(tabs, "el-${e.kind}") { tab ->
            val name = tabs[tab]
            when {
                // Checked first, so the position tab looks the same for every kind.
                name == tr("位置") -> {
                    Group(tr("位置与大小")) {
                        ElementGridField(e, grid, onChange)
                    }
                    Group(null) {
                        ElementSliders(e, onChange)
                    }
                    Group(null) {
                        ChipRow {
                            SmallBtn(if (e.locked) tr("解锁") else tr("锁定"), onClick = { onChange(e.copy(locked = !e.locked), true) })
                        }
                    }
                    Group(tr("名称")) {
                        ElementNameField(e, onChange)
                    }
                }
                e.kind == ElKind.TEXT && name == tr("文字") -> {
                    Group(tr("内容")) {
                        // Typing commits each edit; a token chip appends a {token} placeholder to
                        // the text and commits.
                        TokenFieldContent(e, onChange, tokens)(this)
                    }
                    Group(tr("颜色")) {
                        ElementColorFields(e, onChange)
                    }
                    Group(tr("排版")) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(tr("字号"), Modifier.weight(1f), color = c.inkMuted, style = T.label)
                            // Unparseable input is ignored; parsed sizes are clamped to at least
                            // 4.
                            B3Field(fmt(e.size), { s -> parseNum(s)?.let { onChange(e.copy(size = max(4f, it)), false) } },
                                Modifier.weight(1f), singleLine = true)
                        }
                    }
                }
                // Any other TEXT tab, which can only be the font tab.
                e.kind == ElKind.TEXT -> {
                    Group(tr("字体")) {
                        ElementPropsContent(e, onChange)(this)
                    }
                    SliderGroup(null, listOf(
                        SliderItem(tr("字号"), e.size, 4f..max(240f, e.size), 1f, onChange = { set(e.copy(size = it)) }),
                        SliderItem(tr("字距"), e.spacing, -10f..40f, 0.5f, onChange = { set(e.copy(spacing = it)) }),
                        SliderItem(tr("描边宽度"), e.strokeWidth, 0f..20f, 0.5f, onChange = { set(e.copy(strokeWidth = it)) })
                    ))
                    Group(tr("对齐")) {
                        AlignAndFlagsContent(c, e, onChange)(this)
                    }
                }
                e.kind == ElKind.BADGE -> {
                    Group(tr("徽章样式")) {
                        ElementShapeField(e, onChange)
                    }
                    Group(tr("线路")) {
                        ChipRowSection(e, onChange, project)(this)
                    }
                }
                e.kind == ElKind.ICON -> {
                    Group(tr("站点图标")) {
                        // Every pick commits immediately.
                        IconPickerSection(e, project, onChange)(this)
                    }
                }
                else -> {
                    // All remaining shape kinds: fill and stroke colour references, then the
                    // stroke settings.
                    Group(tr("颜色")) {
                        ColorFieldsSection(e, onChange)(this)
                    }
                    Group(tr("形状")) {
                        ElementStrokeProps(e, onChange, grid)
                        // Replaces the vertex list with an empty one and commits.
                        SmallBtn(tr("清空顶点"), onClick = { onChange(e.copy(points = emptyList()), true) })
                    }
                }
            }
        }
    }
}

/** X / Y / 宽 / 高 两两一行：减、输入框、加（步长取网格，至少 1） */
@Composable
internal fun NumGrid(e: Element, grid: Float, set: (Element) -> Unit) {
    // Label-to-value pairs; chunked(2) lays them out as X/Y and width/height rows.
    val items = listOf("X" to e.x, "Y" to e.y, tr("宽") to e.w, tr("高") to e.h)
    Column {
        items.chunked(2).forEach { row ->
            Row(Modifier.padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { (k, v) ->
                    Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        Text(k, Modifier.width(26.dp), color = B3.c.inkMuted, style = T.label)
                        // Step is the grid size but at least 1, so grid 0.5 or 0 steps by 1.
                        SmallBtn("－", onClick = { set(withField(e, k, v - max(1f, grid))) })
                        // Keyed on v, so the text resets when the value changes from outside,
                        // while partial input that does not parse yet stays in the field.
                        var txt by remember(v) { mutableStateOf(fmt(v)) }
                        B3Field(txt, { s ->
                            txt = s
                            // Writes back only when the text parses; the caller passes a set that
                            // commits.
                            parseNum(s)?.let { set(withField(e, k, it)) }
                        }, Modifier.weight(1f).padding(horizontal = 4.dp), singleLine = true)
                        SmallBtn("＋", onClick = { set(withField(e, k, v + max(1f, grid))) })
                    }
                }
            }
        }
    }
}

/** 提交一次修改（commit = true） */
internal fun setProps(onChange: (Element, Boolean) -> Unit, e: Element) = onChange(e, true)

/** 整数不带小数，其余保留一位 */
private fun fmt(v: Float): String =
    if (v == v.roundToInt().toFloat()) v.roundToInt().toString() else "%.1f".format(v)

/** 按字段名写回数值；宽高至少为 1 */
private fun withField(e: Element, k: String, v: Float): Element = when (k) {
    "X" -> e.copy(x = v)
    "Y" -> e.copy(y = v)
    // Matched against the same translated label used in NumGrid; any key other than X, Y or width
    // falls through to height.
    tr("宽") -> e.copy(w = max(1f, v))
    else -> e.copy(h = max(1f, v))
}
