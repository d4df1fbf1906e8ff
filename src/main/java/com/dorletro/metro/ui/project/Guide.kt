/*
 * Holds two P values, a and b; data-class equality compares both.
 */
package com.dorletro.metro.ui.project

import com.dorletro.metro.render.P

internal data class Guide(val a: P, val b: P)
