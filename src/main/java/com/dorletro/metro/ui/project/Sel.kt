/*
 * Closed set of data-class variants compared by their fields, so a `when` over them can be
 * exhaustive.
 */
package com.dorletro.metro.ui.project

sealed interface Sel {
  data class St(val id: String) : Sel
  data class Ln(val id: String) : Sel
  data class Lb(val id: String) : Sel
  data class Ar(val id: String) : Sel
  /**
   * Two values are equal only when both line and idx match.
   */
  data class Nd(val line: String, val idx: Int) : Sel
  data class Tr(val id: String) : Sel
}
