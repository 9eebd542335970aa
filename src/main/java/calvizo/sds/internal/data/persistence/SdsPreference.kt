/*
 * Keeps a termination time and a notified version string in the private "sds" SharedPreferences
 * file, and caches the handle from the first Context it receives. Unlike AbTestPreference, writes
 * use commit, so they block until the value is written and return whether the write succeeded.
 */
package calvizo.sds.internal.data.persistence

import android.content.Context
import android.content.SharedPreferences
import kotlin.jvm.JvmStatic

internal object SdsPreference {
    object Key {
        const val TERMINATION_TIME = "sds_termination_time"
        const val NOTIFIED_VERSION = "notified"
    }

    const val NAME = "sds"
    private var pref: SharedPreferences? = null
    private fun with(context: Context): SharedPreferences =
        pref ?: context.getSharedPreferences(NAME, Context.MODE_PRIVATE).also { pref = it }

    @JvmStatic
    fun getTerminationTime(context: Context): Long =
        with(context).getLong(Key.TERMINATION_TIME, 0L)

    @JvmStatic
    fun putTerminationTime(context: Context, time: Long): Boolean =
        with(context).edit().putLong(Key.TERMINATION_TIME, time).commit()

    @JvmStatic
    fun removeTerminationTime(context: Context): Boolean =
        with(context).edit().remove(Key.TERMINATION_TIME).commit()

    @JvmStatic
    fun getNotifiedVersion(context: Context): String =
        with(context).getString(Key.NOTIFIED_VERSION, "") as String

    @JvmStatic
    fun putNotifiedVersion(context: Context, version: String): Boolean =
        with(context).edit().putString(Key.NOTIFIED_VERSION, version).commit()
}
