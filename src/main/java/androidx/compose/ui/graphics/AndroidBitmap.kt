package androidx.compose.ui.graphics

import android.graphics.Bitmap

/** Converts a Bitmap to an ImageBitmap through a snapshot of its pixels. */
fun Bitmap.asImageBitmap(): ImageBitmap =
    snapshot().toComposeImageBitmap()
