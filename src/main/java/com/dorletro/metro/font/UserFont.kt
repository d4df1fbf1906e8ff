/*
 * Serializable record holding a user font's id, name and file string.
 */
package com.dorletro.metro.font

import kotlinx.serialization.Serializable

@Serializable
data class UserFont(val id: String, val name: String, val file: String)
