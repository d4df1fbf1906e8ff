/*
 * Holds the dock's selection in three Compose state properties, so composables that read key,
 * expanded or build recompose whenever show or close writes them.
 */
package com.dorletro.metro.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * ## The dock's focus — a small state model
 *
 * One selection answers three questions at once: which **sheet** is up (key = its tag), which
 * **subject** it is about (the item built under that key), and whether the **detail bar** is open
 * (expanded).
 *
 * show(key, build): a DIFFERENT key collapses the detail bar; the SAME key only swaps the builder.
 * close(): clears the key and collapses the detail bar.
 */
class DockFocus {
        var key: String? by mutableStateOf(null)
                private set

        /**
         * Unlike key and build, this has a public setter; only show with a new key and close reset
         * it from inside the class.
         */
        var expanded by mutableStateOf(false)
        /**
         * Starts as a builder that returns null, and close leaves the last builder in place, so
         * key is the only sign of whether a sheet is up.
         */
        var build: () -> DockItem? by mutableStateOf<() -> DockItem?>({ null })
                private set

        fun show(key: String, build: () -> DockItem?) {
                // This compares against the old key before it is overwritten: show("a") then
                // show("b") collapses, while a repeated show("a") keeps expanded unchanged.
                if (this.key != key) expanded = false
                this.build = build
                this.key = key
        }

        fun close() {
                key = null
                expanded = false
        }
}
