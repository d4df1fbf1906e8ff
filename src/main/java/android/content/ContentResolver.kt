/*
 * Opens file streams for a Uri through its file; each method returns null when the Uri has no
 * file.
 */
package android.content

import android.net.Uri
import androidx.compose.runtime.internal.StabilityInferred
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

@StabilityInferred(parameters = 1)
class ContentResolver {
    fun openInputStream(uri: Uri): InputStream? = uri.file?.let { FileInputStream(it) }
    fun openOutputStream(uri: Uri): OutputStream? = uri.file?.let { FileOutputStream(it) }
    /**
     * Any mode containing 'a', such as "wa", appends; every other mode truncates the file.
     */
    fun openOutputStream(uri: Uri, mode: String): OutputStream? =
        uri.file?.let { FileOutputStream(it, mode.contains('a')) }
}
