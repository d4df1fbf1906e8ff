/*
 * Splices variable markers into a text field's value for a variable picker and keeps that value in
 * step with the caller's text. insertVar wraps the current selection in an open marker and an
 * optional close marker, moves the caret, writes the new TextFieldValue and then reports the plain
 * text through onChange. tfvChanged stores user edits and reports only real text changes. Inline
 * accessors read and write the Compose state for text, focus, picker, suffix and tab.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

// ── State helpers: delegate accessors for the field's text, focus and picker state. ──────
@Suppress("NOTHING_TO_INLINE") private inline fun readTfv(s: MutableState<TextFieldValue>) = s.value
@Suppress("NOTHING_TO_INLINE") private inline fun writeTfv(s: MutableState<TextFieldValue>, v: TextFieldValue) { s.value = v }
@Suppress("NOTHING_TO_INLINE") private inline fun readFocused(s: MutableState<Boolean>) = s.value
@Suppress("NOTHING_TO_INLINE") private inline fun writeFocused(s: MutableState<Boolean>, v: Boolean) { s.value = v }
@Suppress("NOTHING_TO_INLINE") private inline fun readPicker(s: MutableState<Boolean>) = s.value
@Suppress("NOTHING_TO_INLINE") private inline fun writePicker(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/** Wrap the selection (or insert at caret) with [open]/[close] and report the new text.
 *  When [close] is non-null and nothing is selected, the caret is placed right after [open]. */
private fun insertVar(onChange: (String) -> Unit, tfv: MutableState<TextFieldValue>, open: String, close: String?) {
    // Using selection.min and max handles a reversed selection, and coercion keeps substring in
    // bounds when the selection lies past the current text.
    val start = tfv.value.selection.min.coerceIn(0, tfv.value.text.length)
    val end = tfv.value.selection.max.coerceIn(0, tfv.value.text.length)
    val mid = tfv.value.text.substring(start, end)
    val close2 = close ?: ""
    val insert = open + mid + close2
    val newText = tfv.value.text.substring(0, start) + insert + tfv.value.text.substring(end)
    // Example: text "ab", caret at 1, open "{", close "}" gives "a{}b" and cursor 1 + 1 = 2,
    // between the markers; with a selection or a null close, the caret lands after the whole
    // insert.
    val cursor = if (close == null || mid.isNotEmpty()) start + insert.length else start + open.length
    // State is written before onChange runs, so the field already holds the new caret.
    writeTfv(tfv, TextFieldValue(newText, TextRange(cursor)))
    onChange(newText)
}

// Callbacks used by the variable field for focus changes, text edits and picker inserts.
private fun focusChanged(focused: MutableState<Boolean>, it: Boolean) { writeFocused(focused, it) }
private fun tfvChanged(value: String, onChange: (String) -> Unit, tfv: MutableState<TextFieldValue>, v: TextFieldValue) {
    writeTfv(tfv, v)
    // The comparison skips onChange when only the caret or selection moved.
    if (v.text != value) onChange(v.text)
}
private fun insertCallback(
    onChange: (String) -> Unit, tfv: MutableState<TextFieldValue>, open: String, close: String?,
) {
    insertVar(onChange, tfv, open, close)
}

// Delegate accessors for the picker sheet's suffix and tab state.
@Suppress("NOTHING_TO_INLINE") private inline fun readSuffix(s: MutableState<String>) = s.value
@Suppress("NOTHING_TO_INLINE") private inline fun writeSuffix(s: MutableState<String>, v: String) { s.value = v }
@Suppress("NOTHING_TO_INLINE") private inline fun readTab(s: MutableIntState) = s.intValue
@Suppress("NOTHING_TO_INLINE") private inline fun writeTab(s: MutableIntState, v: Int) { s.intValue = v }
