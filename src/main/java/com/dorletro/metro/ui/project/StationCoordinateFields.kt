/*
 * Shows a station's X and Y as two equal-width numeric fields; each keeps its own text, so typing
 * shows at once, while stationPanelUpd changes the station only when parseNum accepts the text
 * within plus or minus one million.
 */
package com.dorletro.metro.ui.project

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorletro.metro.model.Station
import com.dorletro.metro.model.parseNum
import com.dorletro.metro.ui.components.B3Field
import kotlin.math.abs
import kotlin.math.roundToInt

@Composable
fun StationCoordinateFields(station: Station, state: ProjectState) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // The texts last typed; a stored coordinate that its text already reads as keeps that text,
        // so typing "12.5" is not rebuilt as "13".
        val typed = remember { arrayOf("", "") }
        // Non-finite coordinates are shown as "0"
        val xs = remember(station.x) { mutableStateOf(
            typed[0].takeIf { it.trim().toFloatOrNull() == station.x } ?: if (abs(station.x) <= Float.MAX_VALUE) station.x.roundToInt().toString() else "0") }
        // Keyed on the stored coordinate, so an outside change rebuilds the text from it; for
        // example, 12.6 shows as 13.
        val ys = remember(station.y) { mutableStateOf(
            typed[1].takeIf { it.trim().toFloatOrNull() == station.y } ?: if (abs(station.y) <= Float.MAX_VALUE) station.y.roundToInt().toString() else "0") }
        // Text that parseNum rejects, such as a lone minus sign, stays visible but leaves the
        // station unchanged.
        B3Field(xs.value, { v -> xs.value = v; typed[0] = v; parseNum(v, -1_000_000f, 1_000_000f)?.let { x -> stationPanelUpd(state, station, "x-${station.id}") { it.copy(x = x) } } },
            Modifier.weight(1f), "X", numeric = true)
        B3Field(ys.value, { v -> ys.value = v; typed[1] = v; parseNum(v, -1_000_000f, 1_000_000f)?.let { y -> stationPanelUpd(state, station, "y-${station.id}") { it.copy(y = y) } } },
            Modifier.weight(1f), "Y", numeric = true)
    }
}
