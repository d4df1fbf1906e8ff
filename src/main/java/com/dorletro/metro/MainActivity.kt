/*
 * Holds a Compose state Uri, initially null; readers recompose when it changes.
 */
package com.dorletro.metro

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class MainActivity {
    val incoming: MutableState<Uri?> = mutableStateOf<Uri?>(null)
}
