/*
 * Roots app storage at dataDir: files, cache and prefs/<name>.properties all live beneath it.
 */
package android.content

import androidx.compose.runtime.internal.StabilityInferred
import java.io.File

@StabilityInferred(parameters = 0)
open class Context(val dataDir: File) {
    /**
     * Created on each read, so callers may write into it at once.
     */
    open val filesDir: File get() = File(dataDir, "files").also { it.mkdirs() }
    open val cacheDir: File get() = File(dataDir, "cache").also { it.mkdirs() }
    val applicationContext: Context get() = this
    val assets = AssetManager()
    val contentResolver = ContentResolver()
    val packageName = "com.dorletro.metro"
    private val prefs = HashMap<String, SharedPreferences>()

    /**
     * One cached instance per name, so all callers share its values.
     */
    @Synchronized
    fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
        prefs.getOrPut(name) { SharedPreferences(File(dataDir, "prefs/$name.properties")) }

    companion object {
        const val MODE_PRIVATE = 0
    }
}
