package calvizo.core.util

import android.content.Context
import android.content.pm.ApplicationInfo

object ConfigUtil {

    /**
     * False until setDebug has read the app's debuggable flag.
     */
    @Volatile
    private var debug = false

    @JvmStatic
    fun isDebug(): Boolean = debug

    /**
     * Takes the debuggable flag of the app that the context belongs to.
     */
    @JvmStatic
    fun setDebug(context: Context) {
        debug = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
