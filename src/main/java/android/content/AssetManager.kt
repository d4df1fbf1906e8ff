/*
 * Reads assets as classpath resources; open strips one leading slash, so "/a.txt" and "a.txt"
 * match, and throws FileNotFoundException when nothing is found.
 */
package android.content

import androidx.compose.runtime.internal.StabilityInferred
import java.io.FileNotFoundException
import java.io.InputStream

@StabilityInferred(parameters = 1)
class AssetManager {
    fun open(path: String): InputStream {
        return AssetManager::class.java.classLoader.getResourceAsStream(path.removePrefix("/"))
            ?: throw FileNotFoundException(path)
    }

    fun list(path: String): Array<String> = emptyArray()
}
