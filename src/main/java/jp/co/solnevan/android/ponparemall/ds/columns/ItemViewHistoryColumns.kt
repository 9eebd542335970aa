/*
 * Names the ITEM_VIEW_HISTORY table and its item, price, point and shop columns, along with an
 * UPDATED column.
 */
package jp.co.solnevan.android.ponparemall.ds.columns

import android.provider.BaseColumns

object ItemViewHistoryColumns : BaseColumns {
    const val TABLE_NAME: String = "ITEM_VIEW_HISTORY"

    /**
     * These values are the same strings as the matching names in ItemSearchColumns, so one column
     * name works on either table.
     */
    const val ITEM_ID: String = "ITEM_ID"

    const val ITEM_MANAGE_ID: String = "ITEM_MANAGE_ID"

    const val ITEM_NAME: String = "ITEM_NAME"

    const val ITEM_IMG_URL: String = "ITEM_IMG_URL"

    const val SALE_PRICE_INC_TAX: String = "SALE_PRICE_INC_TAX"

    const val POINT_RATE: String = "POINT_RATE"

    const val POINT_COUNT: String = "POINT_COUNT"

    const val INC_SHIPPING_FLG: String = "INC_SHIPPING_FLG"

    const val SHOP_URL: String = "SHOP_URL"

    const val SHOP_ID: String = "SHOP_ID"


    const val UPDATED: String = "UPDATED"
}
