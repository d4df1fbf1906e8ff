/*
 * Builds the main screen: tab pages that switch with direction-aware slide animations, plus a
 * detail bar driven by one shared DockFocus. The DockFocus is created once and handed to
 * descendants through LocalDockFocus. Its key decides whether a detail item is built and shown.
 * Wide layouts put a side navigation left of the pages and overlay the detail bar at the bottom.
 * Narrow layouts swap the bottom area between BottomDock and the detail bar. Back presses first
 * collapse an expanded bar and then close the focus.
 */
package com.dorletro.metro.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.DockDetailBar
import com.dorletro.metro.ui.components.DockFocus
import com.dorletro.metro.ui.components.DockItem
import com.dorletro.metro.ui.components.LocalDockFocus
import com.dorletro.metro.ui.components.LocalWide
import com.dorletro.metro.ui.components.SideNav
import com.dorletro.metro.ui.components.GlassDock
import com.dorletro.metro.ui.project.LanguageSheet
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.B3Ease
import com.dorletro.metro.ui.theme.PAGE_MS
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState
import java.util.Calendar
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text as M3Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.I18n
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.LkMark
import com.dorletro.metro.ui.components.LongShadowText
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.theme.T
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.dorletro.metro.data.ProjectMeta
import com.dorletro.metro.ui.components.castPress
import com.dorletro.metro.ui.components.toColor
import com.dorletro.metro.ui.components.B3Field
import com.dorletro.metro.ui.components.B3Segmented
import com.dorletro.metro.ui.components.B3Sheet
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.MutableState
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.rememberOpener
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.theme.B3Colors
import kotlinx.coroutines.CoroutineScope
import com.dorletro.metro.ui.Route
import com.dorletro.metro.ui.components.DockAction

import kotlinx.coroutines.launch

@Composable
fun MainScreen() {
    val app = LocalApp.current
    val c = B3.c
    val haze = rememberHazeState()
    val focus = remember { DockFocus() }
    // build() runs on every recomposition, but only while a key is set; with a null key, item is
    // null and nothing is built.
    val item = focus.key?.let { focus.build() }
    // 记住最后一个详情项：关闭动画期间详情条仍有内容可画
    val last = remember { arrayOfNulls<DockItem>(1) }
    // A plain one-slot array is written instead of state, so storing the item never triggers
    // another recomposition.
    if (item != null) last[0] = item
    // 焦点键还在但已构建不出详情项 → 关闭焦点
    LaunchedEffect(focus.key, item == null) {
        // Because item == null is part of the effect key, the check reruns when building starts
        // failing for an unchanged key.
        if (focus.key != null && item == null) focus.close()
    }
    // BackHandler is registered only while a key is set, so with no focus the back press passes on
    // to outer handlers.
    if (focus.key != null) {
        BackHandler {
            // Back takes two steps: an expanded bar collapses first, and a second back closes the
            // focus.
            if (focus.expanded) focus.expanded = false else focus.close()
        }
    }
    val wide = LocalWide.current
    // The label order must match the tab indices handled in the when below.
    val tabs = listOf(tr("项目"), tr("图标"), tr("字体"), tr("设置"))

    // Both layouts share this lambda. The sign of dir sets the slide direction. Going from tab 1
    // to tab 3 gives dir 1, so the new page enters from a twelfth of its height below (wide) or a
    // fifth of its width to the right (narrow), and the old page leaves the opposite way.
    val pages: @Composable () -> Unit = {
        AnimatedContent(
            targetState = app.tab,
            transitionSpec = {
                val dir = if (targetState > initialState) 1 else -1
                if (wide) {
                    (slideInVertically(tween(420, easing = B3Ease)) { it / 12 * dir } + fadeIn(tween(260))) togetherWith
                        (slideOutVertically(tween(420, easing = B3Ease)) { -it / 12 * dir } + fadeOut(tween(180)))
                } else {
                    (slideInHorizontally(tween(PAGE_MS, easing = B3Ease)) { it / 5 * dir } + fadeIn(tween(300))) togetherWith
                        (slideOutHorizontally(tween(PAGE_MS, easing = B3Ease)) { -it / 5 * dir } + fadeOut(tween(200)))
                }
            },
            label = "tab",
        ) { tab ->
            MainScreenTab(tab)
        }
    }

    val detailBar: @Composable () -> Unit = {
        val shown = item ?: last[0]
        if (shown != null) {
            // The trailing lambda toggles between expanded and collapsed.
            DockDetailBar(
                shown, focus.expanded, haze,
                onBack = { focus.close() },
            ) { focus.expanded = !focus.expanded }
        }
    }

    CompositionLocalProvider(LocalDockFocus provides focus) {
        if (wide) {
            // This flag is remembered only inside the wide branch, so switching to the narrow
            // layout drops it.
            var showLang by remember { mutableStateOf(false) }
            Row(Modifier.fillMaxSize()) {
                SideNav(
                    tabs, app.tab,
                    { focus.close(); app.tab = it },
                    header = { BasicText(greeting(), style = TextStyle(color = c.line)) },
                ) {
                    Box(Modifier.size(32.dp).clickable { showLang = true }, contentAlignment = Alignment.Center) {
                        Text(tr("文A"), color = c.ink, style = T.label.copy(fontSize = 13.sp))
                    }
                }
                // A one-dp divider in the line colour separates the navigation from the pages.
                Box(Modifier.width(1.dp).fillMaxHeight().background(c.line))
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    // The pages are the haze source, so the detail bar drawn over them can blur
                    // what lies beneath.
                    Box(Modifier.fillMaxSize().hazeSource(haze)) { pages() }
                    androidx.compose.animation.AnimatedVisibility(
                        visible = item != null,
                        modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding()
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        enter = slideInVertically(spring(0.8f, 420f)) { it } + fadeIn(tween(160)),
                        exit = slideOutVertically(tween(220, easing = B3Ease)) { it } + fadeOut(tween(160)),
                    ) { detailBar() }
                }
            }
            LanguageSheet(showLang) { showLang = false }
        } else {
            Box(Modifier.fillMaxSize()) {
                Box(Modifier.fillMaxSize().hazeSource(haze)) { pages() }
                // A Boolean target makes the content cross-fade between dock and bar.
                // SizeTransform without clipping lets the scale-in spring overshoot without being
                // cut off.
                AnimatedContent(
                    targetState = item != null,
                    modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    transitionSpec = {
                        (fadeIn(tween(220, 40)) + scaleIn(spring(0.8f, 520f), initialScale = 0.94f)) togetherWith
                            fadeOut(tween(110)) using SizeTransform(clip = false)
                    },
                    contentAlignment = Alignment.BottomCenter,
                    label = "dock",
                ) { open ->
                    if (open) detailBar() else GlassDock(tabs, app.tab, haze) { app.tab = it }
                }
            }
        }
    }
}

fun greeting(): String {
    // The hour comes from the device's local time, from 0 to 23. For example, 13 shows the noon
    // line, while 23 and 4 both fall to the late-night line.
    val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    return when (h) {
        in 5..10 -> tr("早上好。今天画哪条线？")
        in 11..13 -> tr("中午好。站台人不多。")
        in 14..17 -> tr("下午好。光正斜着照进来。")
        in 18..22 -> tr("晚上好。末班车之前画完它。")
        else -> tr("夜深了。轨道很安静。")
    }
}

/*
 * Draws the home screen's top banner, taking its colors from B3.c and its layout choice from
 * LocalWide. The caller passes four callbacks, and the composable only ties them to taps; it keeps
 * no state of its own. In narrow form it stacks a header row, then the title, greeting and
 * buttons. In wide form it drops the header row and puts the buttons beside the title block.
 */
// Hero header: brand mark, language and site links, title and the new and
// import buttons, laid out in wide or narrow form.
@Composable
private fun Hero(
    onNew: () -> Unit,
    onImport: () -> Unit,
    onSite: () -> Unit,
    onLang: () -> Unit,
) {
    val c = B3.c
    // Decides which branch runs below: the narrow branch shows the mark, name and pill links, and
    // the wide branch shows none of them.
    val wide = LocalWide.current

    // Modifier order matters here. The status bar inset and the top margin sit outside the rounded
    // clip, so the brand color starts below the status bar. The final padding sits inside the
    // background, which gives 36 or 24 dp of colored inset around the content.
    Column(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(top = if (wide) 28.dp else 12.dp)
            .clip(RoundedCornerShape(28.dp))
            .background(c.brand)
            .padding(if (wide) 36.dp else 24.dp)
    ) {
        if (!wide) {
            // header（仅窄屏）
            Row(verticalAlignment = Alignment.CenterVertically) {
                LkMark(size = 18.dp, color = c.onBrand)
                Spacer(Modifier.width(6.dp))
                // weight(1f) lets the name fill the leftover width, which pushes both pills to the
                // right edge; maxLines 1 keeps it on one line when space is tight.
                Text("Metro Editor", Modifier.weight(1f), color = c.onBrand, maxLines = 1, style = T.label.copy(fontSize = 14.sp))
                // A 36 dp minimum height with an 18 dp corner radius makes the pill ends fully
                // round. The padding comes after press, so the tap area covers the padded pill.
                Box(
                    Modifier.heightIn(min = 36.dp).clip(RoundedCornerShape(18.dp)).border(1.5.dp, c.onBrand.copy(0.55f), RoundedCornerShape(18.dp))
                        .press { onLang() }
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(tr("文A"), color = c.onBrand, style = T.label.copy(fontSize = 13.sp))
                        Spacer(Modifier.width(6.dp))
                        // Only "tw" and "ja" get their own labels; any other value of I18n.lang,
                        // including an unknown one, shows the simplified-Chinese label.
                        val langLabel = when (I18n.lang) {
                            "tw" -> tr("繁中"); "ja" -> tr("日本語"); else -> tr("简中")
                        }
                        M3Text(langLabel, color = c.onBrand, style = T.label.copy(fontSize = 13.sp))
                    }
                }
                Spacer(Modifier.width(8.dp))
                // The site pill uses the language pill's shape and border but wider horizontal
                // padding; a tap calls onSite.
                Box(
                    Modifier.heightIn(min = 36.dp).clip(RoundedCornerShape(18.dp)).border(1.5.dp, c.onBrand.copy(0.55f), RoundedCornerShape(18.dp))
                        .press { onSite() }
                        .padding(horizontal = 14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(tr("官网 ↗"), color = c.onBrand, style = T.label.copy(fontSize = 13.sp))
                }
            }
            Gap(18.dp)
        }

        if (wide) {
            // Bottom alignment lines the buttons up with the greeting line rather than with the
            // top of the title.
            Row(verticalAlignment = Alignment.Bottom) {
                Column(Modifier.weight(1f)) {
                    // The title is 72 sp here and 64 sp in the narrow branch; the other arguments
                    // match.
                    LongShadowText(
                        tr("线路图"),
                        T.displayXl.copy(fontSize = 72.sp, lineHeight = 78.sp),
                        c.lit, c.cast, 0.5f, steep = true
                    )
                    Gap(14.dp)
                    Text(greeting(), color = c.onBrand, style = T.body)
                }
                // The title column takes the remaining width by weight, so this fixed 24 dp is the
                // least space kept before the buttons.
                Spacer(Modifier.width(24.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    B3Button(tr("新建项目"), kind = BtnKind.Light, onClick = { onNew() })
                    B3Button(tr("导入"), kind = BtnKind.Outline, onClick = { onImport() })
                }
            }
        } else {
            LongShadowText(
                tr("线路图"),
                T.displayXl.copy(fontSize = 64.sp, lineHeight = 70.sp),
                c.lit, c.cast, 0.5f, steep = true
            )
            Gap(14.dp)
            Text(greeting(), color = c.onBrand, style = T.body)
            Gap(18.dp)
            // Same buttons as the wide branch, so any change to their labels, kinds or callbacks
            // must be made in both places.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                B3Button(tr("新建项目"), kind = BtnKind.Light, onClick = { onNew() })
                B3Button(tr("导入"), kind = BtnKind.Outline, onClick = { onImport() })
            }
        }
    }
}

/*
 * Renders a home-screen project card that fades in after a delay based on its list position and
 * shows focus with an animated border ring. A tap on the card calls onOpen. A long press and the
 * small round button at the bottom right both call onMenu.
 */
// Draws one project card: thumbnail, name, stats line, colour dots and a menu button.
@Composable
private fun ProjectCard(
    m: ProjectMeta, index: Int, focused: Boolean,
    onOpen: () -> Unit, onMenu: () -> Unit,
) {
    val c = B3.c
    // cascade in
    val appear = remember { mutableStateOf(false) }
    // The flag starts false and flips once after the first composition, so the animation below
    // always runs from 0 to 1 rather than starting at its end value.
    LaunchedEffect(Unit) { appear.value = true }
    // The delay grows by 50 ms per index and is capped at 400 ms: index 3 waits 150 ms, and index
    // 9 would wait 450 ms but waits 400, so every card from index 8 on starts together. Only alpha
    // is animated, so the card takes its full place in the layout from the start.
    val progress by animateFloatAsState(
        targetValue = if (appear.value) 1f else 0f,
        animationSpec = tween(420, delayMillis = (index * 50).coerceAtMost(400), easing = B3Ease),
        label = "card",
    )
    // Springs between 0 and 3 dp when focus changes. The border below is added only while the
    // width is above zero, so an unfocused card has no border modifier at all.
    val focusRing by animateDpAsState(if (focused) 3.dp else 0.dp, spring(0.6f, 600f), label = "ring")
    val shape = RoundedCornerShape(24.dp)

    // The press handling wraps the faded layer first. The content is then clipped to the same 24
    // dp shape before the background and ring are drawn, so both follow the rounded corners.
    Column(
        Modifier.graphicsLayer { alpha = progress }.castPress(
            shape, c.cast, 7.dp,
            onLongClick = onMenu,
            onClick = { onOpen() },
        )
            .clip(shape)
            .background(c.raised)
            .then(if (focusRing > 0.dp) Modifier.border(focusRing, c.ink, shape) else Modifier)
    ) {
        ProjectThumb(m, Modifier.fillMaxWidth().aspectRatio(1.5f))   // 3:2
        Column(Modifier.padding(14.dp)) {
            Text(
                m.name, color = c.ink,
                style = T.h3.copy(fontSize = 16.sp),       // 阶梯 h3 卡片标题
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Text(tr("{0} 站 · {1} 线", m.stations, m.lines), color = c.inkMuted, style = T.caption) // 阶梯 caption
            Gap(8.dp)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // At most eight colour dots are shown; an empty list leaves only the spacer and
                // the menu button in this row.
                m.colors.take(8).forEach { col ->
                    Box(Modifier.size(12.dp).clip(CircleShape).background(col.toColor()))
                }
                // The weighted spacer takes all leftover width, which pushes the menu button to
                // the right edge of the row.
                Spacer(Modifier.weight(1f))
                // 卡片菜单 "⋯"
                Box(
                    Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .press(onClick = { onMenu() })
                        .semantics { role = Role.Button },
                    contentAlignment = Alignment.Center,
                ) { Text("⋯", color = c.inkMuted, style = T.h3) } // 阶梯 h3 菜单⋯
            }
        }
    }
}

/*
 * Shows a sheet for starting a new project: the user enters a name and picks a blank canvas or the
 * example city. The create button passes both back through onCreate, and the caller decides what
 * to build.
 */
@Composable
private fun NewProjectSheet(visible: Boolean, onDismiss: () -> Unit, onCreate: (name: String, example: Boolean) -> Unit) {
    // Reset the form whenever the sheet is shown or hidden
    var name by remember(visible) { mutableStateOf("") }
    // Index into the segmented labels below, so 0 is the blank canvas and 1 is the example; the
    // caption and the example flag both read it.
    var tpl by remember(visible) { mutableStateOf(0) }           // 0=空白，1=示例
    B3Sheet(visible = visible, onDismiss = onDismiss, title = tr("新建项目")) {
        B3Field(value = name, onValueChange = { name = it }, label = tr("名称"), placeholder = tr("例如：环线练习"))
        Gap(16.dp)
        Text(tr("从哪里开始"), color = B3.c.inkMuted, style = T.label)
        Gap(6.dp)
        B3Segmented(labels = listOf(tr("空白画布"), tr("示例：LK 市")), selected = tpl, onSelect = { tpl = it })
        Gap(8.dp)
        Text(
            if (tpl == 0) tr("空白画布，自己放站、连线。") else tr("四条线路、十五个站，含换乘、环线和通过站，适合先看看效果。"),
            color = B3.c.inkMuted, style = T.caption
        )
        Gap(20.dp)
        // A blank or whitespace-only name falls back to a default title chosen by template, so an
        // empty field with tpl 1 sends the example map title and example = true. This click does
        // not call onDismiss itself.
        B3Button(tr("创建"), modifier = Modifier.fillMaxWidth(), onClick = {
            onCreate(name.ifBlank { if (tpl == 0) tr("未命名线路图") else tr("示例：LK 市地铁") }, tpl == 1)
        })
    }
}

/*
 * Shows the home tab: saved projects in an adaptive grid, headed by full-width hero and banner
 * rows, with an empty-state row when there are none. Tapping a card opens that project's route.
 * Its menu button fills the shared dock with details and actions under the key "p:<id>". Sheets
 * and dialogs open from local state flags. Creating, importing, renaming, duplicating, sharing and
 * deleting each launch a helper in this composition's coroutine scope.
 */
@Composable
fun ProjectsTab() {
  val app = LocalApp.current
  val c = B3.c
  val saver = rememberSaver()
  val scope = rememberCoroutineScope()
  var showNew by remember { mutableStateOf(false) }
  var showLang by remember { mutableStateOf(false) }
  // 重命名
  val renameState = remember { mutableStateOf<ProjectMeta?>(null) }
  var rename by renameState
  // 删除确认
  val confirmDelState = remember { mutableStateOf<ProjectMeta?>(null) }
  var confirmDel by confirmDelState

  // 导入：选中的文件内容与文件名交给协程导入为项目。
  val open = rememberOpener { bytes, name -> scope.launch { importProject(app, name, bytes) } }

  // 单一全局 dock：内容为名称、站线数、配色、修改时间、缩略图与操作。
  val focus = LocalDockFocus.current

  Column(Modifier.fillMaxSize().statusBarsPadding()) {
    // The number of columns follows the width. For example, 360dp minus 32dp padding leaves 328dp,
    // and (328+14)/(168+14) gives one column; 400dp gives 382/182, which is two columns. The 110dp
    // bottom padding lets the last row scroll clear of that height.
    LazyVerticalGrid(
      columns = GridCells.Adaptive(minSize = 168.dp),
      modifier = Modifier.weight(1f).fillMaxWidth(),
      contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 110.dp),
      horizontalArrangement = Arrangement.spacedBy(14.dp),
      verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
      // Spanning maxLineSpan keeps the hero and banner full width whatever the column count.
      item(span = { GridItemSpan(maxLineSpan) }) {
        Hero(
          onNew = { showNew = true },
          onImport = { open(arrayOf("application/json", "application/octet-stream", "*/*")) },
          onSite = { app.openSite() },
          onLang = { showLang = true },
        )
      }
      item(span = { GridItemSpan(maxLineSpan) }) { ProjectsBanner(c, app) }
      // The empty-state row appears only when the list has no projects.
      if (app.projects.isEmpty()) {
        item(span = { GridItemSpan(maxLineSpan) }) { EmptyProjectsItem(c, scope, app)(this) }
      }
      // Keying by id keeps each card's state with its project when the list changes. Ids must be
      // unique, because lazy grids reject duplicate keys.
      itemsIndexed(app.projects, key = { _, m -> m.id }) { index, m ->
        ProjectCard(
          m,
          index,
          focused = focus?.key == "p:${m.id}",
          onOpen = OpenProjectAction(focus, app, m),
          onMenu = ShowProjectAction(focus, app, renameState, scope, saver, confirmDelState, m),
        )
      }
    }
  }

  // 新建项目（底部 sheet）。
  NewProjectSheet(
    showNew,
    { showNew = false },
    { name, sample ->
      showNew = false
      // The sheet is hidden before creation starts, so it closes without waiting for the work.
      scope.launch { openNewProject(app, sample, name) }
    },
  )
  LanguageSheet(showLang) { showLang = false }

  // The rename field's text lives here and is passed to HomeDialogs along with its setter.
  // Keyed on rename, so the field is seeded with the chosen project's current name.
  val newNameState = remember(rename) { mutableStateOf(rename?.name ?: "") }
  var newName by newNameState
  HomeDialogs(
      c,
      rename,
      newName,
      { newName = it },
      {
        // let captures the target before rename is cleared, so the launched rename still has the
        // project while the dialog closes at once.
        rename?.let { scope.launch { renameProject(it, newNameState); app.refresh() } }
        rename = null
      },
      { rename = null },
      confirmDel,
      {
        // The same capture-then-clear order gives the delete its project after confirmDel is
        // reset.
        confirmDel?.let { scope.launch { deleteProject(app, it) } }
        confirmDel = null
      },
      { confirmDel = null },
  )
}

// The dock content re-reads the project from app.projects by id instead of using m, so it shows
// the latest name and counts. If no project with that id remains, it returns null.
internal fun showProject(
    focus: DockFocus?, app: AppState, rename: MutableState<ProjectMeta?>, scope: CoroutineScope,
    saver: Saver, confirmDel: MutableState<ProjectMeta?>, m: ProjectMeta,
) {
    val id = m.id
    focus?.show("p:$id") {
      val cur = app.projects.firstOrNull { it.id == id } ?: return@show null
      // Open closes the dock before pushing the route. Rename and delete only set state, so the
      // dialogs below ask for confirmation. Export gives the saver a lambda that produces the file
      // body.
      DockItem(
        title = cur.name,
        info = tr("{0} 站 · {1} 线", cur.stations, cur.lines),
        colors = cur.colors.map { it.toColor() },
        detail = tr("修改于 {0}", editedAt(cur.updatedAt)),
        thumb = { modifier -> ProjectThumb(cur, modifier) },
        actions = listOf(
          DockAction(tr("打开"), kind = BtnKind.Primary) { focus.close(); app.push(Route.Proj(id)) },
          DockAction(tr("重命名")) { rename.value = cur },
          DockAction(tr("复制一份")) { scope.launch { duplicateProject(app, id) } },
          DockAction(tr("导出 .lkmetro")) { saver.save("${cur.name}.lkmetro", "application/json") { exportProject(id) } },
          DockAction(tr("分享")) { scope.launch { shareProject(app, cur, id) } },
          DockAction(tr("删除"), kind = BtnKind.Danger) { confirmDel.value = cur },
        ),
      )
    }
}

// Banner row between the hero and the cards: the section title and the number of projects.
@Composable
private fun ProjectsBanner(c: B3Colors, app: AppState) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(tr("项目"), Modifier.weight(1f), color = c.ink, style = T.h3)
        Text("${app.projects.size}", color = c.inkMuted, style = T.label)
    }
}
