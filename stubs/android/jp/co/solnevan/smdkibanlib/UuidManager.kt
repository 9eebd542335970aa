// Stand-in for the maker's own library jp.co.solnevan.smdkibanlib, which is not in the tree and no
// registry serves. Only the members this app calls; own code written from the callers.
package jp.co.solnevan.smdkibanlib

import android.content.Context

import java.util.UUID

/**
 * The device's app-install UUID. It is generated on first use and kept in the app's preferences
 * (file "smdkibanlib"), so every later instance returns the same value until the app data is
 * cleared.
 */
class UuidManager(context: Context) {

    private val appContext: Context = context.applicationContext ?: context

    val uuid: String
        get() = synchronized(LOCK) {
            val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.getString(KEY_UUID, null) ?: UUID.randomUUID().toString().also {
                // commit, so two calls in a row can't hand out two different ids.
                prefs.edit().putString(KEY_UUID, it).commit()
            }
        }

    private companion object {
        private const val PREFS_NAME = "smdkibanlib"
        private const val KEY_UUID = "uuid"
        private val LOCK = Any()
    }
}
