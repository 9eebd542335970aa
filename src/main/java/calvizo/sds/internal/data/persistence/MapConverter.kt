/*
 * Lets Room store a String-to-String map in one column by converting it to and from Gson JSON,
 * creating a new Gson on each call.
 */
package calvizo.sds.internal.data.persistence

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MapConverter {
    @TypeConverter
    fun fromString(value: String?): Map<String, String>? {
        return Gson().fromJson(value, object : TypeToken<Map<String, String>>(){}.type)
    }

    @TypeConverter
    fun fromStringMap(map: Map<String, String>?): String? {
        return Gson().toJson(map)
    }
}
