/*
 * Shows a monospace text field whose text belongs to the caller, with a button that opens
 * VarPickerSheet; also maps language codes to translated names and strips LED colour tags. The
 * field keeps its own TextFieldValue so the selection survives recomposition. Edits go out through
 * onChange, and outside changes to value come back in through LaunchedEffect. The picker callback
 * wraps the current selection in an open and a close string.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.model.DisplayLang
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.components.SmallBtn
import com.dorletro.metro.ui.components.onFocusChangedCompat
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.theme.T
import com.dorletro.metro.ui.tr

/**
 * Shared text style for the field, with the colour set at each use.
 */
internal val MONO = T.body.copy(fontSize = 14.sp, fontFamily = FontFamily.Monospace, lineHeight = 21.sp)

/** 显示语言的显示名。 */
fun displayLangName(d: DisplayLang): String = when (d) {
    DisplayLang.JA -> tr("日文")
    DisplayLang.ZH -> tr("简体中文")
    DisplayLang.TW -> tr("繁体中文（台湾）")
}

/** BCP-47 语言代码 → 语言展示名。 */
internal fun speechLangName(l: String) = when {
    l.startsWith("ja") -> tr("日文")
    // This check must come before the generic "zh" prefix, or "zh-TW" would be labelled Simplified
    // Chinese; any code that matches no case is returned unchanged.
    l == "zh-TW" || l.startsWith("yue") -> tr("繁体中文")
    l.startsWith("zh") -> tr("简体中文")
    l.startsWith("en") -> tr("英文")
    l.startsWith("ko") -> tr("韩文")
    else -> l
}

/** 去掉颜色标签，只留纯文本。 */
fun plainLed(s: String): String = s.replace(Regex("</?(#[0-9A-Fa-f]{6}|[rgoywb])?>"), "")

/** 可插入变量的输入框：变量插在光标处，LED 模式下选中文字再点颜色可给这段上色。 */
@Composable
fun VarField(value: String, onChange: (String) -> Unit, ctx: VarCtx, minLines: Int = 2) {
    val c = B3.c
    // Created once per composition with the cursor at the end; after that it holds the live
    // selection that the picker callback reads.
    var tfv by remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // 外部值变化时同步到输入框，光标放到末尾
    LaunchedEffect(value) {
        // Text that came from this field's own onChange already matches, so the user's cursor is
        // kept; only a different outside value resets the cursor to the end.
        if (value != tfv.text) {
            tfv = TextFieldValue(value, TextRange(value.length))
        }
    }
    var focused by remember { mutableStateOf(false) }
    var picker by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(18.dp)
    Column(Modifier.fillMaxWidth()) {
        BasicTextField(
            value = tfv,
            onValueChange = { v ->
                tfv = v
                if (v.text != value) onChange(v.text)
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .clip(shape)
                .background(c.raised)
                .border(if (focused) 1.5.dp else 1.dp, if (focused) c.action else c.line, shape)
                .onFocusChangedCompat { focused = it }
                .padding(16.dp, 12.dp),
            textStyle = MONO.copy(color = c.ink),
            minLines = minLines,
            cursorBrush = SolidColor(c.ink),
        )
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            SmallBtn(tr("{ } 插入变量")) { picker = true }
            Spacer(Modifier.width(10.dp))
            // The hint depends on ctx.led, because only LED mode uses the selection for colouring.
            Text(
                if (ctx.led) tr("选中文字再点颜色，可以给这段上色") else tr("变量会插在光标处"),
                Modifier.weight(1f),
                color = c.inkMuted,
                style = T.caption,
            )
        }
    }
    VarPickerSheet(picker, { picker = false }, ctx) { open, close ->
        // 用 open/close 包住选中部分；无选区时插在光标处
        val t = tfv
        // min and max put a selection dragged backwards in order, so the substrings below are
        // never inverted.
        val start = t.selection.min
        val end = t.selection.max
        val text = t.text.substring(0, start) + open + t.text.substring(start, end) + close.orEmpty() + t.text.substring(end)
        // With no selection the cursor lands right after open, between the two strings; otherwise
        // it lands after close. For example, "abc" with 1..2 selected, open "<r>" and close "</>"
        // gives "a<r>b</>c" with the cursor at 9.
        val cursor = if (t.selection.collapsed) start + open.length else end + open.length + close.orEmpty().length
        tfv = TextFieldValue(text, TextRange(cursor))
        // Setting tfv directly does not fire onValueChange, so the caller is told here.
        onChange(text)
    }
}
