/*
 * Defines five drag modes, from NONE to POINT, visible only inside this file.
 */
package com.dorletro.metro.ui.element

internal enum class Drag { NONE, PAN, MOVE, RESIZE, POINT }
