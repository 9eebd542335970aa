package calvizo.core.util

import android.content.Context
import android.content.res.Resources

object DisplayUtil {

    /**
     * Converts dip to pixels, rounded to the nearest pixel. Without a context the system density
     * is used.
     */
    @JvmStatic
    fun dipToPx(context: Context?, dip: Int): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dip * density + 0.5f).toInt()
    }

    /**
     * Width of the display in pixels.
     */
    @JvmStatic
    fun getDisplayWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
