/*
 * Observable slots hold at most one pending color request and one pending font request. Each pick
 * call overwrites the earlier request in its slot.
 */
package com.dorletro.metro.ui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.dorletro.metro.font.FontCat

// PickerCtl — 选色/选字体请求的共享状态。
@Stable
class PickerCtl {
  // 当前的颜色/字体请求；null = 无请求
  var color by mutableStateOf<ColorReq?>(null)
  var font  by mutableStateOf<FontReq?>(null)
  // 发起颜色选择：value=当前值；extra=额外候选色；onChange 回调
  fun pickColor(label: String, value: Long, extra: List<Pair<String, Long>> = emptyList(), onChange: (Long) -> Unit) {
    // The callback travels with the request, so the picker can report the choice without knowing
    // the caller.
    color = ColorReq(label, value, extra, onChange)
  }
  // 发起字体选择：key=当前 family；prefer=优先的字体类别；onChange 回调
  fun pickFont(label: String, key: String, prefer: List<FontCat> = emptyList(), onChange: (String) -> Unit) {
    font = FontReq(label, key, prefer, onChange)
  }
}
