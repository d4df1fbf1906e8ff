/*
 * Defines the fixed set of categories a FontDef records in its cat field.
 */
package com.dorletro.metro.font

enum class FontCat { SANS, SIGN, LCD, PIXEL, SEGMENT, USER }
