/*
 * Names the GENRE_MASTER table and its genre columns as constants for database code.
 */
package jp.co.solnevan.android.ponparemall.ds.columns

import android.provider.BaseColumns

object GenreMasterColumns : BaseColumns {
    const val TABLE_NAME: String = "GENRE_MASTER"

    const val GENRE_ID: String = "GENRE_ID"

    const val PARENT_ID: String = "PARENT_ID"

    const val GENRE_NAME: String = "GENRE_NAME"

    const val GENRE_LEVEL: String = "GENRE_LEVEL"

    const val GENRE_URL: String = "GENRE_URL"

    const val GENRE_ORDER: String = "GENRE_ORDER"

    /**
     * Unlike the other names here, this value is lowercase. SQLite matches column names without
     * regard to case.
     */
    const val UPDATED: String = "updated"
}
