/*
 * Opens Notification.db with a single NOTIFICATION table that stores an integer key and a text
 * number. The helper is shared through a synchronized, Java-static getInstance.
 */
package jp.co.solnevan.android.ponparemall.ds.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class NotificationSqliteHelper private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    /**
     * Runs only when Notification.db is first created. IF NOT EXISTS keeps the DDL harmless if the
     * table exists.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(DDL)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        const val DB_NAME = "Notification.db"
        const val DB_VERSION = 1
        const val DDL = "CREATE TABLE IF NOT EXISTS NOTIFICATION ( _id INTEGER NOT NULL PRIMARY KEY, number TEXT )"
        private var instance: NotificationSqliteHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): NotificationSqliteHelper {
            // The context from the first call builds the shared helper.
            if (instance == null) {
                instance = NotificationSqliteHelper(context)
            }
            return instance as NotificationSqliteHelper
        }
    }
}
