/*
 * Holds the raw string and, for "file:" strings that name a local file, the File it names. The two
 * factories are the only way to build one; path and name come from that File when it is present.
 */
package android.net

import java.io.File
import java.net.URI

// Minimal android.net.Uri implementation for desktop.
// Only supports fromFile/parse/getFile/getPath/getLastPathSegment.
class Uri private constructor(val file: File?, private val raw: String) {
    val path: String? get() = file?.path
    val lastPathSegment: String?
        get() = file?.name ?: raw.substringAfterLast('/').ifBlank { null }

    companion object {
        @JvmStatic
        fun fromFile(f: File): Uri = Uri(f, f.toURI().toString())

        @JvmStatic
        fun parse(s: String): Uri {
            // A "file:" string that is no local absolute file URI keeps no File.
            if (s.startsWith("file:")) return Uri(runCatching { File(URI(s)) }.getOrNull(), s)
            return Uri(null, s)
        }
    }

    override fun toString(): String = raw
}
