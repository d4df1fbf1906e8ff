/*
 * Provides id and timestamp helpers; now returns wall-clock milliseconds since the Unix epoch.
 */
package com.dorletro.metro.model

import java.util.UUID

// Domain model helpers.

/** Fresh id: random UUID hex, truncated to 12 characters. */
fun newId(): String = UUID.randomUUID().toString().replace("-", "").take(12)

fun now(): Long = System.currentTimeMillis()
