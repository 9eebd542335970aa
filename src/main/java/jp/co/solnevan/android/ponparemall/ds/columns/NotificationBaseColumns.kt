/*
 * Names the NOTIFICATION table and its lowercase number column.
 */
package jp.co.solnevan.android.ponparemall.ds.columns

import android.provider.BaseColumns

object NotificationBaseColumns : BaseColumns {
    const val TABLE_NAME: String = "NOTIFICATION"

    const val NUMBER: String = "number"
}
