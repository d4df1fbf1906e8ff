/*
 * Draws a tappable row that previews a colour markup tag next to its translated colour name.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorletro.metro.ui.Text
import com.dorletro.metro.ui.tr
import com.dorletro.metro.ui.components.press
import com.dorletro.metro.ui.theme.T

@Composable
internal fun TagRow(k: String, col: Color, onClick: () -> Unit) {
    // Any key other than the five listed falls back to the blue label, and the name comes from k
    // alone, independent of col.
    val name = when (k) { "r" -> tr("红"); "g" -> tr("绿"); "y" -> tr("黄"); "w" -> tr("白"); "o" -> tr("橙"); else -> tr("蓝") }
    // The outer vertical padding sits outside the clipped background and the press area, while the
    // padding after press keeps the whole padded row tappable.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp).clip(RoundedCornerShape(16.dp))
        .background(Color(0xFF0D0B17)).press { onClick() }.padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(14.dp).clip(CircleShape).background(col)); Spacer(Modifier.width(10.dp))
        // For k = "r" this shows <r>…</>, and weight(1f) pushes the colour name to the row's end.
        Text("<$k>…</>", Modifier.weight(1f), color = Color(0xFFFFF4E2), style = MONO)
        Text(name, color = col, style = T.label.copy(fontSize = 14.sp))
    }
}
