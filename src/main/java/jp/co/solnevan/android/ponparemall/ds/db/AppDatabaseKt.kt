/*
 * Holds the Room database file name and the schema steps that upgrade the search-condition history
 * table from version 1 up to 4. Each step only adds columns, so existing rows are kept.
 */
@file:JvmName("AppDatabaseKt")

package jp.co.solnevan.android.ponparemall.ds.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal const val DB_NAME = "ponparemall.db"

internal val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'searchConditionHistory' ADD COLUMN 'ngword' TEXT")
    }
}

internal val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite needs a default when adding a NOT NULL column. Existing rows get 0.
        database.execSQL("ALTER TABLE 'searchConditionHistory' ADD COLUMN 'searchByItemNameFlg' INTEGER NOT NULL DEFAULT 0")
        database.execSQL("ALTER TABLE 'searchConditionHistory' ADD COLUMN 'shopCtgryName' TEXT")
        database.execSQL("ALTER TABLE 'searchConditionHistory' ADD COLUMN 'shopCtgryId' TEXT")
    }
}

internal val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'searchConditionHistory' ADD COLUMN 'pointRate' INTEGER")
    }
}
