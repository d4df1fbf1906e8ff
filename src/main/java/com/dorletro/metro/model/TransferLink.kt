package com.dorletro.metro.model

import kotlinx.serialization.Serializable

/** A cross-line transfer between two nodes. */
@Serializable
data class TransferLink(
    val id: String = newId(),
    val a: String,
    val b: String,
    /** true ⇒ link by walking. */
    val walk: Boolean = false,
)
