/*
 * Persists the shopping cart key id in the private "ShoppingCartPrefs" SharedPreferences file.
 * readCartKeyId returns null until writeCartKeyId has stored a value.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context
import android.content.SharedPreferences

/**
 * カートUtil
 */
object CartUtil {

    private val PREFS_NAME = "ShoppingCartPrefs"
    private val KEY_CART_KEY_ID = "cartKeyId"

    fun readCartKeyId(context: Context): String? {
        val pref = getPrefs(context)
        return pref.getString(KEY_CART_KEY_ID, null)
    }

    fun writeCartKeyId(context: Context, cartKeyId: String) {
        val editor = getPrefs(context).edit()
        editor.putString(KEY_CART_KEY_ID, cartKeyId)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }


    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, 0)
    }
}
