/*
 * Returns a random UUID kept in default SharedPreferences under a fixed key; it is generated on
 * the first call, or when the stored value is missing or empty.
 */
package calvizo.core.internal.util

import android.content.Context
import android.os.Build
import androidx.preference.PreferenceManager
import java.util.UUID
import calvizo.core.internal.security.PRNGFixes

object IdUtil {

    private const val KEY = "calvizo.core.UUID"

    @JvmStatic
    fun getUuid(context: Context): String? {
        // The lock stops concurrent first calls from generating different ids.
        synchronized(this) {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
            var uuid: String? = sharedPrefs.getString(KEY, null)
            if (uuid == null || uuid.isEmpty()) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) PRNGFixes.apply()
                uuid = UUID.randomUUID().toString()
                with(PreferenceManager.getDefaultSharedPreferences(context)) {
                    // commit writes synchronously, so the id is saved before it is returned.
                    edit().apply {
                        putString(KEY, uuid)
                    }.commit()
                }
            }
            return uuid
        }
    }
}
