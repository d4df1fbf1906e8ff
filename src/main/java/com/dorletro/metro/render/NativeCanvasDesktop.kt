package com.dorletro.metro.render

import android.graphics.Canvas
import androidx.compose.ui.graphics.nativeCanvas

/** Androidx Compose canvas → android.graphics.Canvas (desktop impl). */
val androidx.compose.ui.graphics.Canvas.androidCanvas: Canvas
    get() = Canvas(this.nativeCanvas)
