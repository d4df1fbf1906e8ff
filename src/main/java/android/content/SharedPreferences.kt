/*
 * Keeps key-value settings in a java.util.Properties set mirrored to one file. The file is loaded
 * once at construction and reads go to memory. An Editor buffers changes until commit applies them
 * under the same lock and rewrites the whole file.
 */
package android.content

import androidx.compose.runtime.internal.StabilityInferred
import java.io.File
import java.util.Properties

@StabilityInferred(parameters = 0)
class SharedPreferences(private val file: File) {
    private val props = Properties()

    /**
     * A missing or unreadable file leaves the set empty.
     */
    init {
        try {
            if (file.exists()) file.inputStream().use { s -> props.load(s) }
        } catch (e: Exception) {
        }
    }

    /** Whether the file now holds the settings. */
    @Synchronized
    private fun flush(): Boolean {
        try {
            file.parentFile?.mkdirs()
            // Write to a temporary file first, then replace the original
            val tmp = File(file.path + ".tmp")
            tmp.outputStream().use { s -> props.store(s, null) }
            // If the rename cannot replace an existing file, the original is deleted and the
            // rename retried.
            if (!tmp.renameTo(file)) {
                file.delete()
                return tmp.renameTo(file)
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    @Synchronized fun getString(k: String, d: String?): String? = props.getProperty(k) ?: d
    @Synchronized fun getInt(k: String, d: Int): Int = props.getProperty(k)?.toIntOrNull() ?: d
    @Synchronized fun getLong(k: String, d: Long): Long = props.getProperty(k)?.toLongOrNull() ?: d
    @Synchronized fun getFloat(k: String, d: Float): Float = props.getProperty(k)?.toFloatOrNull() ?: d
    /**
     * Only exact "true" or "false" parse, so a stored "TRUE" yields the default.
     */
    @Synchronized fun getBoolean(k: String, d: Boolean): Boolean = props.getProperty(k)?.toBooleanStrictOrNull() ?: d
    @Synchronized fun contains(k: String): Boolean = props.containsKey(k)
    /**
     * Values come back as stored strings, so an int put as 5 reads here as "5".
     */
    @Synchronized fun getAll(): Map<String, *> = props.entries.associate { it.key.toString() to it.value }

    fun edit() = Editor()

    inner class Editor {
        // A null value marks the key for removal on commit
        private val put = HashMap<String, String?>()
        private var clear = false

        fun putString(k: String, v: String?) = apply { put[k] = v }
        fun putInt(k: String, v: Int) = apply { put[k] = v.toString() }
        fun putLong(k: String, v: Long) = apply { put[k] = v.toString() }
        fun putFloat(k: String, v: Float) = apply { put[k] = v.toString() }
        fun putBoolean(k: String, v: Boolean) = apply { put[k] = v.toString() }
        fun remove(k: String) = apply { put[k] = null }
        fun clear() = apply { clear = true }

        fun apply() { commit() }

        // Clear runs before the buffered puts, so clear().putInt("a", 1) keeps only "a"; returns
        // whether the file was written.
        fun commit(): Boolean = synchronized(this@SharedPreferences) {
            if (clear) props.clear()
            put.forEach { (k, v) ->
                if (v == null) props.remove(k) else props.setProperty(k, v)
            }
            flush()
        }
    }
}
