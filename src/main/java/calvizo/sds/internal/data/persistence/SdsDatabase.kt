/*
 * Room database at version 1 holding the feedback table, with MapConverter storing the ext map as
 * text.
 */
package calvizo.sds.internal.data.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [(Feedback::class)], version = 1)
@TypeConverters(MapConverter::class)
abstract class SdsDatabase : RoomDatabase() {
    abstract fun feedback(): FeedbackDao

    companion object {
        /**
         * Each call builds a new database instance, and allowMainThreadQueries lets DAO calls run
         * on the main thread.
         */
        @Synchronized
        fun create(context: Context): SdsDatabase =
            Room.databaseBuilder(
                context,
                SdsDatabase::class.java, "sds.db"
            ).allowMainThreadQueries().build()
    }
}
