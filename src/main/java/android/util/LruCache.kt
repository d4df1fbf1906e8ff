/*
 * Backs the cache with a synchronized, access-ordered map, so each get or put moves its key to the
 * tail. After each put, entries are dropped from the head until the size fits maxSize.
 */
package android.util

// Simple desktop replacement for android.util.LruCache
open class LruCache<K : Any, V : Any>(private var maxSize: Int) {
    private val map = LinkedHashMap<K, V>(16, 0.75f, true)

    @Synchronized
    operator fun get(key: K): V? = map[key]

    @Synchronized
    fun put(key: K, value: V): V? {
        val old = map.put(key, value)
        // trim if needed
        while (map.size > maxSize) {
            val it = map.entries.iterator()
            it.next()
            it.remove()
        }
        return old
    }

    @Synchronized
    fun remove(key: K): V? = map.remove(key)

    @Synchronized
    fun evictAll() { map.clear() }

    @Synchronized
    fun size(): Int = map.size

    fun maxSize(): Int = maxSize
}
