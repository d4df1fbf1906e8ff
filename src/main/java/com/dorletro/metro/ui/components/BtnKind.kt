/*
 * Style variants for buttons; DockAction uses Secondary when no kind is given.
 */
package com.dorletro.metro.ui.components

enum class BtnKind { Primary, Secondary, Ghost, Danger, Light, Outline }
