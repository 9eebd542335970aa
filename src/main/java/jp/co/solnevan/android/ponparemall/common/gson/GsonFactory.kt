/*
 * Supplies a Gson instance; GsonWrapper builds its converter from one.
 */
package jp.co.solnevan.android.ponparemall.common.gson

import com.google.gson.Gson

interface GsonFactory {
    fun create(): Gson
}
