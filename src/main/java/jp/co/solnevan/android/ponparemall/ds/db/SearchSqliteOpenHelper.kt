/*
 * Keeps one process-wide SQLiteOpenHelper for a search database that holds a single SEARCH_ITEM
 * table of item rows. getInstance builds the helper lazily under the companion's lock, and every
 * later caller shares that instance. SQLiteOpenHelper calls onCreate when the database file is new
 * and onUpgrade when the stored version is lower than DB_VERSION. Upgrading discards all stored
 * rows rather than migrating them.
 */
package jp.co.solnevan.android.ponparemall.ds.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SearchSqliteOpenHelper private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    companion object {

        /**
         * Lives for the whole process and keeps whatever Context the first getInstance call
         * passed; contexts given on later calls are ignored.
         */
        private var instance: SearchSqliteOpenHelper? = null

        @Synchronized
        fun getInstance(context: Context): SearchSqliteOpenHelper {
            // The check runs inside the synchronized method, so two threads cannot both construct
            // a helper.
            if (instance == null) {
                instance = SearchSqliteOpenHelper(context)
            }
            // The non-null assertion cannot fail, because the field was set just above while the
            // same lock was held.
            return instance!!
        }

        private const val DB_NAME = "search.db"
        /**
         * Raising this number makes existing installs run onUpgrade, which deletes every cached
         * SEARCH_ITEM row.
         */
        private const val DB_VERSION = 5

        private const val INTEGER_PRIMARY_KEY = " INTEGER NOT NULL PRIMARY KEY "
        private const val TEXT_DEFAULT_NULL = " TEXT DEFAULT NULL "
        private const val INTEGER_DEFAULT_0 = " INTEGER NOT NULL DEFAULT 0 "
        private const val INTEGER_NOT_NULL = " INTEGER NOT NULL "

        /**
         * The composite key lets the same _id appear under different OBJECT_ID values but never
         * twice for one OBJECT_ID. IF NOT EXISTS makes running this against an existing table a
         * no-op.
         */
        const val DDL_SEARCH_ITEM_TABLE = " CREATE TABLE IF NOT EXISTS SEARCH_ITEM (_id INTEGER NOT NULL ," +
            " OBJECT_ID INTEGER NOT NULL ," +
            " INDEX_NO INTEGER NOT NULL ," +
            " ITEM_NAME TEXT DEFAULT NULL ," +
            " ITEM_URL TEXT DEFAULT NULL ," +
            " ITEM_ID TEXT DEFAULT NULL ," +
            " ITEM_MANAGE_ID TEXT DEFAULT NULL ," +
            " ITEM_IMG_URL TEXT DEFAULT NULL ," +
            " SALE_PRICE_INC_TAX INTEGER NOT NULL DEFAULT 0 ," +
            " POINT_RATE INTEGER NOT NULL DEFAULT 0 ," +
            " POINT_COUNT INTEGER NOT NULL DEFAULT 0 ," +
            " INC_SHIPPING_FLG INTEGER NOT NULL DEFAULT 0 ," +
            " SHOP_NAME TEXT DEFAULT NULL ," +
            " SHOP_URL TEXT DEFAULT NULL ," +
            " SHOP_ID TEXT DEFAULT NULL ," +
            " GENRE_ID TEXT DEFAULT NULL ," +
            " JAN_CODE TEXT DEFAULT NULL ," +
            " CARD_AVAILABLE_FLG INTEGER NOT NULL DEFAULT 0 ," +
            "IN_STOCK_FLG INTEGER NOT NULL DEFAULT 0 ," +
            " COD_AVAILABLE_FLG INTEGER NOT NULL DEFAULT 0 ," +
            " GIFT_AVAILABLE_FLG INTEGER NOT NULL DEFAULT 0 ," +
            " PRCHS_STEP_DISP_FLG INTEGER NOT NULL DEFAULT 0 ," +
            " NXDAY_DLV_AVAILABLE_FLG INTEGER NOT NULL DEFAULT 0 ," +
            " DEFERRED_PYMNT_AVAILABLE_FLG INTEGER NOT NULL DEFAULT 0 ," +
            " CARRIER_PYMNT_AVAILABLE_FLG INTEGER NOT NULL DEFAULT 0 ," +
            " ITEM_REVIEW_SCORE TEXT DEFAULT NULL ," +
            " EV_PARAM TEXT DEFAULT NULL ," +
            " QUERY_ID TEXT DEFAULT NULL ," +
            " PRIMARY KEY(_id, OBJECT_ID))"

        private const val CREATE_TABLE_IF_NOT_EXISTS = " CREATE TABLE IF NOT EXISTS "

        private const val DROP_TABLE = "drop table SEARCH_ITEM;"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(DDL_SEARCH_ITEM_TABLE)
    }

    // Search results are a cache: on any version change the table is dropped and recreated
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The drop has to come first, because the IF NOT EXISTS create in onCreate would otherwise
        // keep the old table layout.
        db.execSQL(DROP_TABLE)
        onCreate(db)
    }
}
