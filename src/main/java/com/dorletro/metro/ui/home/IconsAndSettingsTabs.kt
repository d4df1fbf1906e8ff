/*
 * Renders the station-icon tab as one vertically scrolling page. A row of palette swatches picks
 * the sample color that every preview is drawn in. One grid shows the built-in styles, and a
 * second lists the user's custom icons behind a leading tile that opens the editor with no id. The
 * custom list is re-read from Library only when app.iconsVersion changes, so anything that adds or
 * edits icons must bump that version for the grid to refresh. Import runs through a document
 * opener that feeds importIcons, and export runs through a saver that writes Library.exportIcons.
 */
package com.dorletro.metro.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import com.dorletro.metro.model.Sanitize
import com.dorletro.metro.model.newId
import com.dorletro.metro.ui.AppState
import com.dorletro.metro.ui.I18n
import com.dorletro.metro.ui.Saver
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.B3Segmented
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.DockAction
import com.dorletro.metro.ui.components.DockFocus
import com.dorletro.metro.ui.components.DockItem
import com.dorletro.metro.ui.components.SettingRow
import com.dorletro.metro.ui.project.LanguageSheet
import com.dorletro.metro.ui.theme.B3Colors
import kotlinx.serialization.builtins.ListSerializer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.model.Palette
import com.dorletro.metro.render.Library
import com.dorletro.metro.render.StationIcons
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.Route
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.rememberOpener
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.AutoGrid
import com.dorletro.metro.ui.components.ChipRow
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.IconPreview
import com.dorletro.metro.ui.components.LocalDockFocus
import com.dorletro.metro.ui.components.LocalWide
import com.dorletro.metro.ui.components.SectionTitle
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.Swatch
import com.dorletro.metro.ui.components.castPress
import com.dorletro.metro.ui.components.pageWidth
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.components.toColor
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import androidx.compose.runtime.rememberCoroutineScope
import com.dorletro.metro.data.Repo
import com.dorletro.metro.ui.components.B3Dialog
import com.dorletro.metro.ui.components.Group
import kotlinx.coroutines.launch

/* ===================================== 图标 ===================================== */

@Composable
fun IconsTab() {
    val app = LocalApp.current
    val c = B3.c
    val ctx = LocalContext.current
    // The preview color is held as a raw ARGB Long. The state object itself, not just its value,
    // is passed to showIcon, so that call works with the same state the swatches below change.
    val sampleState = remember { mutableStateOf(0xFF0079C2L) }
    var sample by sampleState
    val saver = rememberSaver()
    val version = app.iconsVersion
    // Keyed on version, so Library.icons is read again only when version changes; until then the
    // list captured earlier is reused.
    val icons = remember(version) { Library.icons }
    val focus = LocalDockFocus.current
    // The opener hands over the picked file's bytes and name, which go with the context and app to
    // importIcons.
    val open = rememberOpener { bytes, name -> importIcons(ctx, app, bytes, name) }

    // Bottom padding grows from 120 dp to 300 dp while the dock focus is expanded, leaving extra
    // scroll room at the end of the page.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).pageWidth(1120.dp)
            .padding(horizontal = if (LocalWide.current) 28.dp else 16.dp)
            .padding(bottom = if (focus?.expanded == true) 300.dp else 120.dp)
    ) {
        TabHeader(tr("站点图标"), tr("内置样式可直接使用；也可以自己画。"))

        SectionTitle(tr("预览颜色"))
        ChipRow {
            // Only the first 14 palette entries are offered. Each entry's second component is
            // turned into a Long, and it counts as selected when it equals sample.
            Palette.rail.take(14).forEach { (_, l) ->
                val hex = l.toLong()
                Swatch(hex.toColor(), hex == sample, 30.dp) { sample = hex }
            }
        }

        SectionTitle(tr("内置样式"))
        // Every built-in style is shown except the one keyed "b:none".
        AutoGrid(StationIcons.builtins.filter { it.key != "b:none" }) { d ->
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(c.raised)
                .border(1.dp, c.line, RoundedCornerShape(18.dp)).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                IconPreview(d.key, null, sample, Modifier.size(64.dp))
                // The translated label has its " · " separators turned into line breaks. Setting
                // minLines and maxLines to 2 keeps all tiles the same height, so a one-part label
                // still takes two lines.
                Text(tr(d.label).replace(" · ", "\n"), color = c.inkMuted,
                    textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 2, minLines = 2,
                    style = T.caption.copy(fontSize = 11.sp, lineHeight = 14.sp))
            }
        }

        SectionTitle(tr("我的图标"), trailing = {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                SmallBtn(tr("导入")) { open(arrayOf("application/json", "application/octet-stream", "*/*")) }
                // Disabled when there are no custom icons. The lambda supplies the export content
                // only at save time.
                SmallBtn(tr("导出全部"), enabled = icons.isNotEmpty()) {
                    saver.save(tr("LK图标库.lkicon"), "application/json") { iconsJsonBytes() }

                }
            }
        })
        // The leading null entry renders the "new icon" tile.
        AutoGrid(listOf<CustomIcon?>(null) + icons) { ic ->
            if (ic == null) {
                // Fixed at 116 dp, matching the icon tiles. Pressing it pushes IconEdit(null),
                // which opens the editor with no existing id.
                Column(
                    Modifier.fillMaxWidth().height(116.dp)
                        .castPress(RoundedCornerShape(18.dp), c.cast, 4.dp) { app.push(Route.IconEdit(null)) }
                        .clip(RoundedCornerShape(18.dp)).background(c.action),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("＋", color = c.onAction, style = T.h1)
                    Text(tr("新建图标"), color = c.onAction, maxLines = 1, style = T.label)
                }
            } else {
                // The dock focus marks a custom icon as "i:" plus its id. A matching tile gets a 3
                // dp ink border instead of the 1 dp line border.
                val focused = focus?.key == "i:${ic.id}"
                Column(
                    Modifier.fillMaxWidth().height(116.dp).clip(RoundedCornerShape(18.dp)).background(c.raised)
                        .border(if (focused) 3.dp else 1.dp, if (focused) c.ink else c.line, RoundedCornerShape(18.dp))
                        .castPress(
                            RoundedCornerShape(18.dp), c.cast, 0.dp, haptic = false,
                            onLongClick = { showIcon(focus, app, c, sampleState, ctx, saver, ic) }
                        ) {
                            // The dock focus is closed before the editor route for this icon's id
                            // is pushed.
                            focus?.close()
                            app.push(Route.IconEdit(ic.id))
                        }
                        .padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Custom icons are previewed under a "c:" key, unlike the built-in keys, and
                    // drawn in the current sample color.
                    IconPreview("c:${ic.id}", null, sample, Modifier.size(64.dp))
                    // The weighted spacer pushes the name row to the bottom of the fixed-height
                    // tile.
                    Spacer(Modifier.weight(1f))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A blank name falls back to a translated placeholder.
                        Text(ic.name.ifBlank { tr("未命名") }, Modifier.weight(1f), color = c.inkMuted,
                            overflow = TextOverflow.Ellipsis, maxLines = 1, style = T.caption.copy(fontSize = 11.sp))
                        // Tapping this button calls the same showIcon as the tile's long-press.
                        Box(
                            Modifier.size(28.dp).clip(CircleShape)
                                .press { showIcon(focus, app, c, sampleState, ctx, saver, ic) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text("⋯", color = c.inkMuted, style = T.label)
                        }
                    }
                }
            }
        }
        Gap(12.dp)
        Text(tr("在线路图里选中站点，就能把这些图标用在站上。"), color = c.inkMuted, style = T.caption)
    }
}

/*
 * Shows the settings screen and handles restoring from a backup file. Three settings from Repo are
 * copied into remembered state and passed to the experience group. The six setting groups are laid
 * out in two columns on wide screens and in one column otherwise. Picking a backup file stores its
 * bytes in `pending`, which opens a confirm dialog. Confirming runs `app.restore` in a coroutine,
 * then clears `pending` and re-reads the three settings from Repo.
 */
@Composable
fun SettingsTab() {
    val app = LocalApp.current
    val c = B3.c
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val saver = rememberSaver()
    // These three values are read from Repo only on first composition. They are refreshed here
    // only after a restore, so any other change to Repo will not show up in this tab.
    val gridS = remember { mutableStateOf(Repo.defaultGrid) }
    val hapticsS = remember { mutableStateOf(Repo.haptics) }
    val splashS = remember { mutableStateOf(Repo.splash) }
    var grid by gridS
    var haptics by hapticsS
    var splash by splashS
    // Holds the bytes of the chosen backup. The confirm dialog is shown exactly while this is
    // non-null.
    var pending by remember { mutableStateOf<ByteArray?>(null) }
    // The opener's second argument is ignored. Choosing a file only stages its bytes, so nothing
    // is restored until the user confirms.
    val opener = rememberOpener { b, _ -> pending = b }

    // Each group is a lambda so the same content can be placed in either layout without repeating
    // the group calls.
    val gLang: @Composable () -> Unit = { Group(tr("语言")) { GroupLanguage(c, app) } }
    val gTheme: @Composable () -> Unit = { Group(tr("主题")) { GroupTheme(app) } }
    val gExp: @Composable () -> Unit = {
        Group(tr("体验")) { GroupExperience(app, splashS, hapticsS, gridS) }
    }
    val gBackup: @Composable () -> Unit = {
        Group(tr("备份与恢复")) { with(SettingsBackupContent(c, saver, ctx, opener)) { invoke() } }
    }
    val gVoice: @Composable () -> Unit = { Group(tr("报站语音")) { GroupVoice(app, c) } }
    val gAbout: @Composable () -> Unit = { Group(tr("关于")) { with(AboutContent(c, app)) { Content() } } }

    val wide = LocalWide.current
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).pageWidth(1120.dp)
            .padding(horizontal = if (wide) 28.dp else 16.dp).padding(bottom = 120.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        TabHeader(tr("设置"), "LK Metro Editor")

        if (wide) {
            // 宽屏双列：左 = 个性化（语言/主题/体验），右 = 数据与其它（备份/语音/关于）
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                // Both columns use weight 1f, so each takes half the row's width after the 20.dp
                // gap.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    gLang(); gTheme(); gExp()
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    gBackup(); gVoice(); gAbout()
                }
            }
        } else {
            // The narrow layout keeps the same order: left-column groups first, then right-column
            // groups.
            gLang(); gTheme(); gExp(); gBackup(); gVoice(); gAbout()
        }
    }
    B3Dialog(
        open = pending != null,
        title = tr("从备份恢复？"),
        onDismiss = { pending = null },
        body = tr("备份里的项目会合并进来；与现有项目相同的会被备份版本覆盖。"),
        confirm = tr("恢复"),
        onConfirm = {
            pending?.let { bytes ->
                scope.launch {
                    app.restore(ctx, bytes)
                    pending = null
                    // Re-read the settings the backup may have replaced
                    grid = Repo.defaultGrid
                    haptics = Repo.haptics
                    splash = Repo.splash
                }
            }
        }
    )
}

/** 「语言」：当前界面语言，点开语言面板。 */
@Composable
private fun ColumnScope.GroupLanguage(c: B3Colors, app: AppState) {
    var show by remember { mutableStateOf(false) }
    SettingRow(tr("界面语言"), I18n.LANGS.firstOrNull { it.first == I18n.lang }?.second, onClick = { show = true }) {
        LanguageChevron(c)
    }
    LanguageSheet(show) { show = false }
}

/** 「主题」：0 = 跟随系统，1 = 浅色，2 = 深色（LkTheme 的 mode）。 */
@Composable
private fun ColumnScope.GroupTheme(app: AppState) {
    B3Segmented(listOf(tr("跟随系统"), tr("浅色"), tr("深色")), app.theme) { app.theme = it; Repo.theme = it }
}

/** 「报站语音」：引擎与各语言的语音是否装好；没有语音时报站只放提示音。 */
@Composable
private fun ColumnScope.GroupVoice(app: AppState, c: B3Colors) {
    val a = app.announcer
    val engine by a.engine.collectAsState()
    val ready by a.ready.collectAsState()
    SettingRow(tr("语音引擎"), engine.ifBlank { "—" })
    // langStatus: 0 = 已安装, 1 = 未安装, 2 = 无法得知（非 Windows）
    if (ready) listOf("ja-JP" to "日本語", "zh-CN" to "普通话", "zh-TW" to "國語", "yue-HK" to "粵語", "en-US" to "English", "ko-KR" to "한국어")
        .forEach { (tag, label) -> SettingRow(label, if (a.langStatus(tag) == 0) tr("已安装") else tr("未安装")) }
    Text(tr("语音来自系统文字转语音，未下载语音数据的语言会被跳过。"), color = c.inkMuted, style = T.caption)
    if (engine.isBlank()) Text(tr("这台电脑上没有可用的语音，报站时只播放提示音。"), color = c.inkMuted, style = T.caption)
    if (a.langStatus("en-US") != 2) B3Button(tr("打开语音设置"), kind = BtnKind.Secondary, onClick = { a.openTtsSettings() })
}

/** 图标的 dock 详情：编辑、复制、导出 SVG、删除。图标已不在库里时返回 null（焦点随之关闭）。 */
internal fun showIcon(focus: DockFocus?, app: AppState, c: B3Colors, sample: MutableState<Long>, ctx: Context, saver: Saver, ic: CustomIcon) {
    val id = ic.id
    focus?.show("i:$id") {
        val cur = Library.icons.firstOrNull { it.id == id } ?: return@show null
        DockItem(
            title = cur.name.ifBlank { tr("未命名") },
            info = "${cur.w.toInt()} × ${cur.h.toInt()}",
            thumb = { m -> IconPreview("c:$id", null, sample.value, m) },
            actions = listOf(
                DockAction(tr("编辑"), kind = BtnKind.Primary) { focus.close(); app.push(Route.IconEdit(id)) },
                DockAction(tr("复制")) {
                    Repo.saveIcons(ctx, Library.icons + cur.copy(id = newId(), name = cur.name + tr(" 副本"))); app.iconsVersion++
                },
                DockAction(tr("导出 SVG")) {
                    saver.save("${cur.name.ifBlank { tr("未命名") }}.svg", "image/svg+xml") { Repo.iconSvg(cur, sample.value) }
                },
                DockAction(tr("删除"), kind = BtnKind.Danger) {
                    Repo.saveIcons(ctx, Library.icons.filter { it.id != id }); app.iconsVersion++; focus.close()
                },
            ),
        )
    }
}

/** 导入图标库文件（「导出全部」写出的 JSON 列表）：同 id 以文件为准，其余保留。 */
fun importIcons(ctx: Context, app: AppState, bytes: ByteArray, name: String) {
    val ls = try {
        Repo.json.decodeFromString(ListSerializer(CustomIcon.serializer()), bytes.toString(Charsets.UTF_8)).map { Sanitize.icon(it) }
    } catch (e: Exception) {
        app.toast(tr("导入失败")); return
    }
    if (ls.isEmpty()) { app.toast(tr("文件里没有可导入的内容")); return }
    Repo.saveIcons(ctx, Library.icons.filter { c -> ls.none { it.id == c.id } } + ls)
    app.iconsVersion++
    app.toast(tr("已导入「{0}」", name))
}
