/*
 * Defines the AB table name and its column names as compile-time constants, so queries and stored
 * values share one spelling.
 */
package jp.co.solnevan.android.ponparemall.ds.columns

import android.provider.BaseColumns

/**
 * With the constructor private, only the companion constants are used. BaseColumns adds the
 * standard _ID and _COUNT names.
 */
class AbIdentifierColumns private constructor() : BaseColumns {
    companion object {
        const val TABLE_NAME: String = "AB"
        const val AB_IDENTIFIER: String = "AB_IDENTIFIER"
        const val AB_COMMENT = "AB_COMMENT"
        const val RECORD_ID = "RECORD_ID"
        const val SC_PAGE_NAME = "SC_PAGE_NAME"
        const val SC_CHANNEL = "SC_CHANNEL"
        const val SC_SCREEN_ID = "SC_SCREEN_ID"
        const val SC_ACTION = "SC_ACTION"
        const val AB_E_VAR_IDENTIFIER = "AB_E_VAR_IDENTIFIER"
        const val AB_E_VAR_CASE = "AB_E_VAR_CASE"
    }
}
