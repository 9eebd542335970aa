/*
 * Wraps two shared Gson instances in helpers that return null on failure instead of throwing. Each
 * method catches an exception (JsonSyntaxException, or any Exception in deserializeAsList), logs
 * its message at verbose level under the tag R2Sds and returns null, so callers check for null;
 * other exception types still propagate. gsonWithNull differs only in writing null fields, and
 * only toJsonWithNull uses it. deserializeAsList builds an ArrayList-of-class Type to pass to the
 * Type-based fromJson when a JSON array must become a list.
 */
package calvizo.sds.internal.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.`$Gson$Types`
import calvizo.core.internal.log.SdkLog
import java.lang.reflect.Type
import java.util.ArrayList

internal object GsonWrapper {
    private val gson = Gson()
    private val gsonWithNull = GsonBuilder().serializeNulls().create()

    fun <T> fromJson(json: String?, c: Class<T>): T? {
        return try {
            gson.fromJson(json, c)
        } catch (e: JsonSyntaxException) {
            SdkLog.v("R2Sds", e.message ?: "")
            null
        }
    }

    fun <T> fromJson(json: String?, t: Type?): T? {
        return try {
            gson.fromJson<T>(json, t)
        } catch (e: JsonSyntaxException) {
            SdkLog.v("R2Sds", e.message ?: "")
            null
        }
    }

    fun <T> fromMap(map: Map<String, String>?, c: Class<T>): T? {
        return try {
            // The map is first turned into a JSON object tree, with each entry becoming a string
            // property, and that tree is then bound to the class by field name.
            val json = gson.toJsonTree(map)
            gson.fromJson(json, c)
        } catch (e: JsonSyntaxException) {
            SdkLog.v("R2Sds", e.message ?: "")
            null
        }
    }

    fun toJson(a: Any?): String? {
        return try {
            gson.toJson(a)
        } catch (e: JsonSyntaxException) {
            SdkLog.v("R2Sds", e.message ?: "")
            null
        }
    }

    fun toJson(a: Any?, t: Type?): String? {
        return try {
            gson.toJson(a, t)
        } catch (e: JsonSyntaxException) {
            SdkLog.v("R2Sds", e.message ?: "")
            null
        }
    }

    fun toJsonWithNull(a: Any?, t: Type?): String? {
        return try {
            gsonWithNull.toJson(a, t)
        } catch (e: JsonSyntaxException) {
            SdkLog.v("R2Sds", e.message ?: "")
            null
        }
    }

    fun <T> deserializeAsList(c: Class<T>): Type? {
        return try {
            `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, c)
        } catch (e: Exception) {
            SdkLog.v("R2Sds", e.message ?: "")
            null
        }
    }
}
