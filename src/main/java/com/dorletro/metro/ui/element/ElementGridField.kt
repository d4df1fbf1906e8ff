/*
 * Edits an element's grid value with NumGrid and passes each updated element to setProps along
 * with onChange.
 */
package com.dorletro.metro.ui.element

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorletro.metro.model.Element

@Composable
fun ColumnScope.ElementGridField(e: Element, grid: Float, onChange: (Element, Boolean) -> Unit) = NumGrid(e, grid) { setProps(onChange, it) }
