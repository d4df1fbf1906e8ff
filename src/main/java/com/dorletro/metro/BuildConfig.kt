/*
 * Compile-time build metadata; DEBUG is fixed at false.
 */
package com.dorletro.metro

object BuildConfig {
    const val VERSION_NAME = "1.4.1"
    const val VERSION_CODE = 5
    const val DEBUG = false
}
