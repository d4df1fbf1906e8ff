/*
 * Edits one sign design. Every change goes through ps.editSign on the design's id, so the `d` in
 * hand is only read. Canvas drags write non-committed updates, wrapped in one begin()/end() pair.
 * Palette and inspector actions commit at once. Local remembered state holds the selection, grid
 * visibility, and the open/closed flags of the import/export sheet and the delete dialog.
 */
package com.dorletro.metro.ui.project

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.data.Repo
import com.dorletro.metro.model.SignDesign
import com.dorletro.metro.model.newId
import com.dorletro.metro.ui.components.B3Button
import com.dorletro.metro.ui.components.B3Dialog
import com.dorletro.metro.ui.components.BtnKind
import com.dorletro.metro.ui.components.EditorSplit
import com.dorletro.metro.ui.components.Gap
import com.dorletro.metro.ui.components.SettingTabs
import com.dorletro.metro.ui.components.TopBar
import com.dorletro.metro.ui.element.AddElementRow
import com.dorletro.metro.ui.element.ElementCanvas
import com.dorletro.metro.ui.element.ElementProps
import com.dorletro.metro.ui.rememberSaver
import com.dorletro.metro.ui.tr
import kotlin.math.roundToInt

@Composable
internal fun SignEditor(ps: ProjectState, d: SignDesign, back: () -> Unit) {
  val p = ps.p
  val saver = rememberSaver()
  // Id of the selected element; null makes the inspector show the sign's settings tabs instead of
  // element properties.
  val selState = remember { mutableStateOf<String?>(null) }
  var sel by selState
  val showGridState = remember { mutableStateOf(true) }
  var showGrid by showGridState
  val confirmDelState = remember { mutableStateOf(false) }
  var confirmDel by confirmDelState

  val ioState = remember { mutableStateOf(false) }
  var io by ioState

  // The system back gesture runs the same back callback as the top bar arrow.
  BackHandler { back() }

  // Passes commit = false; the canvas uses it for intermediate drag states between ps.begin() and
  // ps.end().
  fun liveD(transform: (SignDesign) -> SignDesign) = ps.editSign(d.id, transform, commit = false)
  // Committed edit; property edits pass "el-<id>" so successive changes to one element share a
  // coalesce key.
  fun updD(coalesceKey: String? = null, transform: (SignDesign) -> SignDesign) = ps.editSign(d.id, transform, coalesceKey = coalesceKey)

  // Undo coalescing: one begin()/end() pair per contiguous drag gesture.
  var began by remember { mutableStateOf(false) }

  // On each drag update the canvas sends the full element list and a done flag. The first update
  // with done false opens begin(); the update with done true closes end() and resets began.
  EditorSplit(
    top = {
      TopBar(
        title = d.name, onBack = { back() },
        sub = "${d.w.roundToInt()} × ${d.h.roundToInt()}",
        actions = { SignEditorTopBarButtons(ps, showGridState, ioState) }
      )
    },
    canvas = { m ->
      ElementCanvas(
        w = d.w, h = d.h, elements = d.elements, selected = sel,
        grid = d.grid, showGrid = showGrid, snap = true,
        modifier = m,
        draw = { g -> Repo.drawSign(g, p, d) },
        onSelect = { id -> sel = id },
        onChange = { els, done ->
          if (!began && !done) { ps.begin(); began = true }
          liveD { x -> x.copy(elements = els) }
          if (done) { ps.end(); began = false }
        }
      )
    },
    tools = {
      Gap(6.dp)
      AddElementRow(d.w, d.h, d.grid) { e ->
        updD { x -> x.copy(elements = x.elements + e) }
        // Selecting the new element makes the inspector switch to its properties right away.
        sel = e.id
      }
    },
    props = {
      val selEl = d.elements.firstOrNull { it.id == sel }
      if (selEl != null) {
        // This fixed list of keys is handed to ElementProps unchanged.
        ElementProps(selEl, p,
          listOf("name", "ruby", "en", "zh", "tw", "ko", "num", "code", "line", "line_en", "line_zh", "line_tw",
            "prev", "prev_en", "next", "next_en", "dest", "dest_en", "transfer", "city"),
          d.grid,
          onChange = { n, _ -> updD("el-${n.id}") { x -> x.copy(elements = x.elements.map { if (it.id == n.id) n else it }) } },
          onDelete = { updD { x -> x.copy(elements = x.elements.filter { it.id != selEl.id }) }; sel = null },
          onDup = {
            val c = selEl.copy(id = newId(), x = selEl.x + d.grid * 2, y = selEl.y + d.grid * 2)
            updD { x -> x.copy(elements = x.elements + c) }
            sel = c.id
          },
          onUp = {
            updD { x ->
              val i = x.elements.indexOfFirst { it.id == selEl.id }
              // The element swaps with its successor, e.g. [a,b,c] moving a gives [b,a,c]; the
              // last element is returned untouched.
              if (i < x.elements.size - 1) x.copy(elements = x.elements.toMutableList().apply { removeAt(i); add(i + 1, selEl) }) else x
            }
          },
          onDown = {
            updD { x ->
              val i = x.elements.indexOfFirst { it.id == selEl.id }
              // The element swaps with its predecessor, e.g. [a,b,c] moving c gives [a,c,b]; index
              // 0 stays put.
              if (i > 0) x.copy(elements = x.elements.toMutableList().apply { removeAt(i); add(i - 1, selEl) }) else x
            }
          }
        )
      } else {
        // The key includes the sign id so each sign keeps its own tab state.
        SettingTabs(listOf(tr("贴纸"), tr("画布"), tr("图层")), "sign-${d.id}") { tab ->
          // Deletion only opens the confirmation dialog; the sign is removed in its onConfirm.
          SignEditorTabContent(tab, d, ps, p, confirmDelState, selState, ::updateSignDesign)
        }
      }
    }
  )

  // —— 导入图纸 / 导出 ——
  IOSheet(ps, visible = io, dismiss = { io = false }, kind = "sign", signId = d.id) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
      // File names come from the design name; the lambda produces the exported content that the
      // saver writes.
      B3Button("PNG", Modifier.weight(1f), BtnKind.Secondary, enabled = true,
        onClick = { saver.save("${d.name}.png", "image/png") { signPngBytes(ps, d) } })
      B3Button("SVG", Modifier.weight(1f), BtnKind.Secondary, enabled = true,
        onClick = { saver.save("${d.name}.svg", "image/svg+xml") { signSvgBytes(ps, d) } })
    }
  }

  // After deleting, back() leaves the editor, whose design id no longer exists.
  B3Dialog(confirmDel, tr("删除这张贴纸？"), { confirmDel = false },
    confirm = tr("删除"), destructive = true, onConfirm = {
      confirmDel = false
      ps.deleteSign(d.id)
      back()
    })
}
