/*
 * Opens history.db and creates its two tables on first use: SEARCH_HISTORY, read by
 * SearchHistoryDao, and ITEM_VIEW_HISTORY. The table statements are built by joining column names
 * with the shared type fragments. The helper is shared through a synchronized getInstance, so all
 * callers use one open helper.
 */
package jp.co.solnevan.android.ponparemall.ds.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class HistorySqliteOpenHelper private constructor(context: Context) : SQLiteOpenHelper(
        context, DB_NAME, null, DB_VERSION) {
    /**
     * Runs only when history.db does not exist yet, so both tables are created together.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(DDL_SEARCH_HISTORY_TABLE)
        db.execSQL(DDL_ITEM_HISTORY_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        /**
         * Set on the first getInstance call and reused after that. The context passed then is the
         * one the helper is built with.
         */
        private var instance: HistorySqliteOpenHelper? = null
        const val DB_NAME = "history.db"
        const val DB_VERSION = 1
        /**
         * IF NOT EXISTS makes the statements harmless when a table is already present.
         */
        private const val CREATE_TABLE_IS_NOT_EXISTS = " CREATE TABLE IF NOT EXISTS "
        private const val INTEGER_PRIMARY_KEY = " INTEGER NOT NULL PRIMARY KEY "
        private const val TEXT_NOT_NULL = " TEXT NOT NULL "
        private const val INTEGER_DEFAULT_0 = " INTEBER NOT NULL DEFAULT 0 "
        private const val TEXT_DEFAULT_NULL = " TEXT DEFAULT NULL "
        /**
         * _id as INTEGER PRIMARY KEY is the rowid, which lets SearchHistoryDao leave it out on
         * insert.
         */
        const val DDL_SEARCH_HISTORY_TABLE = (CREATE_TABLE_IS_NOT_EXISTS
                + "SEARCH_HISTORY ("
                + "_id" + INTEGER_PRIMARY_KEY
                + ", " + "KIND" + INTEGER_DEFAULT_0
                + ", " + "KEYWORD" + TEXT_DEFAULT_NULL
                + "," + "GENRE_ID" + TEXT_DEFAULT_NULL
                + ", " + "GENRE_NAME" + TEXT_DEFAULT_NULL
                + ", " + "UPDATED" + INTEGER_DEFAULT_0
                + ") ")
        const val DDL_ITEM_HISTORY_TABLE = (CREATE_TABLE_IS_NOT_EXISTS
                + "ITEM_VIEW_HISTORY ("
                + "_id" + INTEGER_PRIMARY_KEY
                + ", " + "ITEM_MANAGE_ID" + TEXT_NOT_NULL
                + ", " + "SHOP_URL" + TEXT_NOT_NULL
                + ", " + "ITEM_NAME" + TEXT_NOT_NULL
                + ", " + "ITEM_IMG_URL" + TEXT_DEFAULT_NULL
                + ", " + "SALE_PRICE_INC_TAX" + INTEGER_DEFAULT_0
                + ", " + "POINT_RATE" + INTEGER_DEFAULT_0
                + "," + "POINT_COUNT" + INTEGER_DEFAULT_0
                + ", " + "INC_SHIPPING_FLG" + INTEGER_DEFAULT_0
                + ", " + "SHOP_ID" + TEXT_NOT_NULL
                + ", " + "ITEM_ID" + TEXT_NOT_NULL
                + ", " + "UPDATED" + INTEGER_DEFAULT_0
                + ")")

        @Synchronized
        fun getInstance(context: Context): HistorySqliteOpenHelper {
            // The first call's context creates the helper. Later contexts are ignored.
            if (instance == null) {
                instance = HistorySqliteOpenHelper(context)
            }
            return instance as HistorySqliteOpenHelper
        }
    }
}
