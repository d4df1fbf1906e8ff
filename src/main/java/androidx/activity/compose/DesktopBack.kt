/*
 * Keeps one process-wide handler list; dispatch invokes only the newest enabled entry, passing
 * over disabled ones.
 */
package androidx.activity.compose

/**
 * Desktop back-callback stack. Each Entry registers on composition and
 * unregisters on disposal, so nested handlers resolve LIFO via
 * DesktopBack.dispatch().
 */
object DesktopBack {
    /**
     * Mutable enabled lets an entry be skipped without losing its list position.
     */
    internal class Entry(var enabled: Boolean, val onBack: () -> Unit)

    private val entries = ArrayList<Entry>()
    internal fun add(e: Entry) { entries.add(e) }
    /**
     * Entry lacks equals, so removal matches by identity.
     */
    internal fun remove(e: Entry) { entries.remove(e) }

    /** True if any enabled handler is registered. */
    fun canGoBack(): Boolean = entries.any { it.enabled }

    /** Walks registered handlers last-in-first-out. Returns true if handled. */
    fun dispatch(): Boolean {
        val h = entries.lastOrNull { it.enabled } ?: return false
        h.onBack.invoke()
        return true
    }
}
