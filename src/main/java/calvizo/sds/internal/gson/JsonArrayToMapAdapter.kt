/*
 * Turns a JSON array of objects that carry name and value strings into a map, for Gson to use
 * wherever such a map is deserialized.
 */
package calvizo.sds.internal.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class JsonArrayToMapAdapter : JsonDeserializer<Map<String, String>?> {
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): Map<String, String>? {
        return try {
            val map = mutableMapOf<String, String>()
            // A null element yields an empty map, and a later duplicate name overwrites the
            // earlier one.
            json?.asJsonArray?.forEach {
                val key = it.asJsonObject.get("name").asString
                val value = it.asJsonObject.get("value").asString
                map.put(key, value)
            }
            map
        } catch (e: Exception) {
            null
        }
    }
}
