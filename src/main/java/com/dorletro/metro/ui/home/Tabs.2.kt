/*
 * Compose screen that holds the editing state for one custom icon: the icon itself, a selected
 * element, a sample colour, an undo list and a grid toggle. Each value lives in remembered state,
 * so it survives recomposition, and the layout is handed to EditorSplit.
 */
package com.dorletro.metro.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.dorletro.metro.model.CustomIcon
import com.dorletro.metro.model.ElKind
import com.dorletro.metro.model.Element
import com.dorletro.metro.render.Library
import com.dorletro.metro.ui.LocalApp
import com.dorletro.metro.ui.components.EditorSplit
import com.dorletro.metro.ui.theme.B3
import com.dorletro.metro.ui.tr

@Composable
fun IconEditScreen(iconId: String?) {
    val app = LocalApp.current
    val c = B3.c
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Existing icon from the library, or a default template for a new one.
    var icon by remember {
        // An iconId with no match in Library.icons falls through to the template below.
        val found = Library.icons.firstOrNull { it.id == iconId }
        val initial = found ?: run {
            val s = tr("我的站点图标")
            // The template uses the 48x48 canvas: the ellipse is inset 4 on each side (4 + 40 + 4
            // = 48), and two text rows carry the {code} and {num} placeholders.
            val elements = arrayOf(
                Element(kind = ElKind.ELLIPSE, x = 4.0f, y = 4.0f, w = 40.0f, h = 40.0f, fill = "#FFFFFFFF", stroke = "@line", strokeWidth = 7.0f),
                Element(kind = ElKind.TEXT, x = 10.0f, y = 9.0f, w = 28.0f, h = 14.0f, fill = "#FF1A1A1A", text = "{code}", font = "barlow_cond", fontSize = 12.0f),
                Element(kind = ElKind.TEXT, x = 10.0f, y = 22.0f, w = 28.0f, h = 16.0f, fill = "#FF1A1A1A", text = "{num}", font = "barlow_cond", fontSize = 15.0f)
            )
            CustomIcon(name = s, w = 48.0f, h = 48.0f, elements = listOf(*elements))
        }
        // remember has no keys, so a later change to iconId does not reload the icon.
        mutableStateOf(initial)
    }
    var sel by remember { mutableStateOf<String?>(null) }
    // The sample colour is an ARGB Long in 0xAARRGGBB form, fully opaque here.
    var sample by remember { mutableStateOf(0xFFE85298L) }
    // Undo holds earlier CustomIcon values and starts empty.
    var undo by remember { mutableStateOf(emptyList<CustomIcon>()) }
    var showGrid by remember { mutableStateOf(true) }

    LaunchedEffect(icon) {
    }

    EditorSplit(
        {
        },
        {
        },
        {
        }
    ) {
    }
}
