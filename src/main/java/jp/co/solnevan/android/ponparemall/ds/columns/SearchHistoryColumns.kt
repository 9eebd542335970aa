/*
 * Names the SEARCH_HISTORY table and its keyword, genre, kind and UPDATED columns as shared string
 * constants.
 */
package jp.co.solnevan.android.ponparemall.ds.columns

import android.provider.BaseColumns

object SearchHistoryColumns : BaseColumns {

    const val TABLE_NAME: String = "SEARCH_HISTORY"

    const val KEYWORD: String = "KEYWORD"

    const val GENRE_ID: String = "GENRE_ID"

    const val GENRE_NAME: String = "GENRE_NAME"

    const val KIND: String = "KIND"


    const val UPDATED: String = "UPDATED"

}
