/*
 * Shows a searchable list of point-table variables in a bottom sheet and reports the chosen
 * variable name through a callback. VarPicker takes the D or R list based on isLccR and keeps the
 * search text in remembered state. It refilters on every edit and draws each match with VarRow,
 * where a tap calls onInsert with that row's name. A pick does not close the sheet here, since
 * onDismiss is only handed to the sheet.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

/**
 * Base style for variable codes, so that codes of equal length line up in the list; VarRow copies
 * it with its own font size.
 */
private val MONO: TextStyle = TextStyle(fontFamily = FontFamily.Monospace)

/**
 * 变量拾取器（Bottom Sheet）：列出当前机型可引用的点表变量，点选后回调插入表达式。
 * LCC-D 用 D 表、LCC-R 用 R 表。
 * [onInsert] 收到要插入的变量名（如 D07 / R03）。
 */
@Composable
fun VarPicker(
    dtMap: List<DieTeam.Tag>,
    drMap: List<DieTeam.Tag>,
    isLccR: Boolean,
    onInsert: (String) -> Unit,
    onDismiss: () -> Unit,
    pad: Dp = 12.dp,
) {
    val c = B3.c
    // Only one table is ever shown, and the other list is ignored.
    val list = if (isLccR) drMap else dtMap
    var query by remember { mutableStateOf("") }
    // Keyed on both list and query, so a new table or new text recomputes the result. A query of
    // only spaces counts as blank and shows the whole list.
    val shown = remember(list, query) {
        if (query.isBlank()) list
        else list.filter {
            // Matching is case-insensitive and the query is not trimmed. So "d07" finds D07, but "
            // d07" with a leading space does not.
            it.varName.contains(query, ignoreCase = true) ||
                it.description.contains(query, ignoreCase = true)
        }
    }

    // 半屏 Bottom Sheet：约 48% 高；
    // 点 scrim 或拖出关闭；内部纵向滚动由 LazyColumn 接管。
    AppBottomSheet(onDismissRequest = onDismiss, layer = 2, heightFraction = 0.48f, pad = pad) {
        Text(
            tr("插入变量（${if (isLccR) "R 表" else "D 表"}）"),
            color = c.ink, style = T.heading3,
        )
        Spacer(Modifier.height(8.dp))
        // 搜索框：按变量名 / 描述过滤
        OutlinedTextField(
            value = query, onValueChange = { query = it },
            singleLine = true,
            placeholder = { Text(tr("搜索变量名或描述")) },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
        )
        Spacer(Modifier.height(6.dp))
        // The same empty message appears whether the table itself is empty or the search matched
        // nothing.
        if (shown.isEmpty()) {
            AppEmpty(tr("暂无点表变量"), tone = EmptyTone.Quiet)
            Spacer(Modifier.height(8.dp))
        }
        // The weight lets the list take the height left over after the title, search box and
        // spacers, so only the list scrolls.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Rows are built with no value and no note, so each shows a dash on the right and no
            // alert line. A tap inserts the name, never the description.
            items(shown) { v ->
                VarRow(code = v.varName, desc = v.description, value = null, note = null, onClick = { onInsert(v.varName) })
            }
        }
        Spacer(Modifier.height(6.dp))
    }
}

@Composable
private fun VarRow(code: String, desc: String, value: String?, note: String?, onClick: () -> Unit) {
    val c = B3.c
    // The outer vertical padding sits outside the clip, which leaves gaps between the rounded
    // cards. The inner padding sits inside the pressable area, so the whole card responds to a
    // tap.
    Row(
        Modifier
            .fillMaxWidth().padding(vertical = 4.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(c.surface)
            .press(onClick = { onClick() })
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(code, color = c.ink, style = MONO.copy(fontSize = 15.sp))
            Text(desc, color = c.inkMuted, style = T.caption)
            // The alert-coloured line is drawn only when a note is given.
            if (note != null) Text(note, color = c.alert, style = T.caption)
        }
        Spacer(Modifier.width(10.dp))
        // 变量值：缺失显示破折号，空白显示「（空）」，两者都用弱色；宽度上限 140dp，最多 2 行。
        val s = when { value == null -> "—"; value.isBlank() -> tr("（空）"); else -> value }
        Text(s, modifier = Modifier.widthIn(max = 140.dp),
            color = if (value.isNullOrBlank()) c.inkMuted else c.action,
            style = T.label.copy(fontSize = 13.sp),
            maxLines = 2)
    }
}
