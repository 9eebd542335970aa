/*
 * Builds the single Room database that holds the search-condition history table. Its schema is at
 * version 4 and is kept by the migrations declared in AppDatabaseKt. Callers get the DAO through
 * getInstance(context).searchConditionHistoryDao().
 */
package jp.co.solnevan.android.ponparemall.ds.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import jp.co.solnevan.android.ponparemall.ds.dao.SearchConditionHistoryDao
import jp.co.solnevan.android.ponparemall.ds.entity.DateTimeConverters
import jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity

/**
 * Raising version needs a matching Migration added to the builder. Without it, Room has no upgrade
 * path for installed databases.
 */
@Database(entities = [SearchConditionHistoryEntity::class], version = 4)
@TypeConverters(DateTimeConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun searchConditionHistoryDao(): SearchConditionHistoryDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Returns the one shared database object; the application context keeps it from holding an
         * Activity.
         */
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DB_NAME)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                .build().also { instance = it }
        }
    }
}
