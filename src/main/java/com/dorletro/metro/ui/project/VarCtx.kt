/*
 * Bundles a string map, a led flag and an optional speech language.
 */
package com.dorletro.metro.ui.project

class VarCtx(val tk: Map<String, String>, val led: Boolean, val speechLang: String? = null)
