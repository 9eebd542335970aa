/*
 * Stores A/B test data as a JSON string plus two long timestamps in a private SharedPreferences
 * file, and caches the SharedPreferences handle after the first lookup. Writes use apply, so they
 * return at once and are saved asynchronously.
 */
package calvizo.sds.internal.data.persistence

import android.content.Context
import android.content.SharedPreferences
import kotlin.jvm.JvmStatic

object AbTestPreference {
    object Key {
        const val ABTEST = "abtests"
        const val CHECKED_TIMESTAMP = "checked_timestamp"
        const val SUCCEEDED_TIMESTAMP = "succeeded_timestamp"
    }

    private const val NAME = "sds-abtest"
    private var pref: SharedPreferences? = null
    /**
     * The first Context passed decides the cached handle, and later calls reuse it without looking
     * at their own context.
     */
    private fun with(context: Context): SharedPreferences =
        pref ?: context.getSharedPreferences(NAME, Context.MODE_PRIVATE).also { pref = it }

    @JvmStatic
    fun getAbTestData(context: Context): String? = with(context).getString(Key.ABTEST, null)

    fun putAbTestData(context: Context, json: String) = with(context).edit().putString(Key.ABTEST, json).apply()

    @JvmStatic
    fun getAbTestCheckedAt(context: Context): Long =
        with(context).getLong(Key.CHECKED_TIMESTAMP, 0L)

    @JvmStatic
    fun putAbTestCheckedAt(context: Context, time: Long) =
        with(context).edit().putLong(Key.CHECKED_TIMESTAMP, time).apply()

    fun getAbTestSucceededAt(context: Context): Long =
        with(context).getLong(Key.SUCCEEDED_TIMESTAMP, 0L)

    fun putAbTestSucceededAt(context: Context, time: Long) =
        with(context).edit().putLong(Key.SUCCEEDED_TIMESTAMP, time).apply()
}
