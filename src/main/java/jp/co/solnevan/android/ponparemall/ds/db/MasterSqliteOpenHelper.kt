/*
 * Opens master.db, a genre master table that is filled from a bundled SQL asset when the file is
 * first created. onCreate builds GENRE_MASTER and then runs the asset's statements line by line. A
 * bad statement or an unreadable asset is logged and does not stop creation. The helper is shared
 * through a synchronized getInstance that is also exposed as a static method to Java callers.
 */
package jp.co.solnevan.android.ponparemall.ds.db

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.io.IOException

import jp.co.solnevan.android.ponparemall.ds.AutoCloseBufferedReader
import jp.co.solnevan.android.ponparemall.ds.AutoCloseReader
import jp.co.solnevan.android.ponparemall.util.LogUtil

import kotlin.jvm.JvmStatic

class MasterSqliteOpenHelper private constructor(private val context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(DDL_GENRE_MASTER_TABLE)
        // Seeding happens only inside onCreate, so rows are loaded once, when master.db is
        // created.
        tableDataInitialize(db, "GENRE_MASTER")
    }

    // Runs each line of the bundled asset sql/<tableName>.sql as a statement
    private fun tableDataInitialize(db: SQLiteDatabase, tableName: String) {
        try {
            val resources = context.resources
            val assetsManager = resources.assets
            // Both the asset stream and its reader are closed by use, even when reading throws.
            assetsManager.open("sql/" + tableName + ".sql").use { assetsStream -> AutoCloseBufferedReader(AutoCloseReader(assetsStream, "UTF-8")).use { br ->
                var read: String? = null
                // Each line must hold a whole statement. A statement split over lines fails and is
                // logged.
                while (br.readLine().also { read = it } != null) {
                    try {
                        db.execSQL(read)
                    } catch (e: SQLException) {
                        LogUtil.e(e)
                    }

                }
            } }
        } catch (e: IOException) {
            LogUtil.e(e)
        }

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        /**
         * Holds the shared helper. The context given on the first getInstance call is kept in the
         * private context field and used to read assets.
         */
        private var instance: MasterSqliteOpenHelper? = null
        const val DB_NAME = "master.db"
        const val DB_VERSION = 1
        private const val CREATE_TABLE_IF_NOT_EXISTS = " CREATE TABLE IF NOT EXISTS "
        /**
         * Appended after INTEGER_NOT_NULL so that _id becomes the table's primary key.
         */
        private const val PRIMARY_KEY = " PRIMARY KEY "
        private const val TEXT_NOT_NULL = " TEXT NOT NULL "
        private const val INTEGER_NOT_NULL = " INTEGER NOT NULL  "
        private const val INTEGER_DEFAULT_0 = " INTEBER NOT NULL DEFAULT 0 "
        private const val TEXT_DEFAULT_NULL = " TEXT DEFAULT NULL "
        const val DDL_GENRE_MASTER_TABLE = (CREATE_TABLE_IF_NOT_EXISTS
                + "GENRE_MASTER ("
                + "_id" + INTEGER_NOT_NULL
                + PRIMARY_KEY
                + ", GENRE_ID" + TEXT_NOT_NULL
                + ", GENRE_NAME" + TEXT_DEFAULT_NULL
                + ", GENRE_URL" + TEXT_DEFAULT_NULL
                + ", GENRE_LEVEL" + TEXT_DEFAULT_NULL
                + ", GENRE_ORDER" + TEXT_DEFAULT_NULL
                + ", PARENT_ID" + TEXT_DEFAULT_NULL
                + ", updated" + INTEGER_DEFAULT_0 + ")")

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MasterSqliteOpenHelper {
            if (instance == null) {
                instance = MasterSqliteOpenHelper(context)
            }
            return instance as MasterSqliteOpenHelper
        }
    }
}
