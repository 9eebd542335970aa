/*
 * Lets Room store java.util.Date values as epoch-millisecond Long columns and read them back,
 * passing null through unchanged in both directions.
 */
package jp.co.solnevan.android.ponparemall.ds.entity

import androidx.room.TypeConverter
import java.util.Date

class DateTimeConverters {

    @TypeConverter
    fun fromTimeStamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimeStamp(date: Date?): Long? {
        return date?.time
    }
}
