/*
 * Caches typefaces per font id under a lock, with weights from R.fontWeight.
 */
package androidx.core.content.res

import android.content.Context
import android.graphics.Typeface
import com.dorletro.metro.R

object ResourcesCompat {
    private val cache = HashMap<Int, Typeface?>()
    @JvmStatic
    @Synchronized
    fun getFont(ctx: Context, id: Int): Typeface? = cache.getOrPut(id) {
        R.fontFile(id)?.let {
            Typeface.fromResource("font/$it.ttf", R.fontWeight(it))
        }
    }
}
