/*
 * Supplies a default-configured Gson, which GsonWrapper uses as its fallback.
 */
package jp.co.solnevan.android.ponparemall.common.gson

import com.google.gson.Gson

class SimpleGsonFactory : GsonFactory {
    override fun create(): Gson {
        return Gson()
    }
}
