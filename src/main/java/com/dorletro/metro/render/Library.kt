/*
 * Holds the current custom icon list, swapped whole through a volatile reference.
 */
package com.dorletro.metro.render

import com.dorletro.metro.model.CustomIcon

object Library {
    @Volatile
    var icons: List<CustomIcon> = emptyList()
}
