package calvizo.core.util

import android.database.Cursor

object DbUtil {

    /**
     * Closes the cursor if there is one; an error while closing is ignored.
     */
    @JvmStatic
    fun closeQuietly(c: Cursor?) {
        try {
            c?.close()
        } catch (ignore: Exception) {
        }
    }
}
