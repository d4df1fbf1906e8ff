/*
 * Read once at initialization; an unset property yields null, hence false.
 */
package com.dorletro.metro

// True when the system property lk.platform is "desktop".
object Platform {
    val desktop: Boolean = System.getProperty("lk.platform") == "desktop"
}
