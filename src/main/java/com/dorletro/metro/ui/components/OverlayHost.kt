/*
 * Keeps overlay entries in a snapshot list, so adding or removing entries recomposes readers.
 */
package com.dorletro.metro.ui.components

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/** 覆盖层宿主：持有覆盖层条目列表。 */
class OverlayHost internal constructor() {
  internal val entries: SnapshotStateList<OverlayEntry> = mutableStateListOf<OverlayEntry>()
}
