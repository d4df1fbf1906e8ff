/*
 * Holds camera pan and zoom as Compose state so reads recompose on change.
 */
package com.dorletro.metro.ui.project

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 相机：平移与缩放。*/
class Cam {
    var x by mutableFloatStateOf(0f)
    var y by mutableFloatStateOf(0f)
    /**
     * Scale starts at 1, meaning no zoom.
     */
    var s by mutableFloatStateOf(1f)
    var ready by mutableStateOf(false)
}
