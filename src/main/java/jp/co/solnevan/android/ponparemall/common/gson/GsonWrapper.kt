/*
 * Holds one Gson made by a factory, created once at construction. If parsing with it throws,
 * fromJson retries once with a plain Gson. A second failure propagates to the caller.
 */
package jp.co.solnevan.android.ponparemall.common.gson

import com.google.gson.Gson

import java.lang.reflect.Type

class GsonWrapper(factory: GsonFactory = DefaultGsonFactory()) {
    private val gson: Gson

    init {
        gson = factory.create()
    }

    fun toJson(src: Any): String {
        return gson.toJson(src)
    }

    fun <T> fromJson(json: String?, type: Type): T {
        return try {
            // The result is an unchecked cast to T, so a type argument that does not match `type`
            // fails where the value is used.
            gson.fromJson(json, type)
        } catch (e: Exception) {
            // フェールセーフ
            SimpleGsonFactory().create().fromJson(json, type)
        }
    }
}
