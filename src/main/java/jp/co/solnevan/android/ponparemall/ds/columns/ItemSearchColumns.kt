/*
 * Holds the SEARCH_ITEM table name, its column names, and a ready-made projection listing them.
 * Queries and cursor readers can then share one set of names. Most columns are item, price, point,
 * shop and availability fields.
 */
package jp.co.solnevan.android.ponparemall.ds.columns

import android.provider.BaseColumns

/**
 * With the constructor private, the class is never instantiated. Callers reach the constants
 * through the companion object.
 */
class ItemSearchColumns private constructor() : BaseColumns {
    companion object {
        const val TABLE_NAME = "SEARCH_ITEM"

        const val OBJECT_ID = "OBJECT_ID"

        const val INDEX_NO = "INDEX_NO"

        const val ITEM_NAME = "ITEM_NAME"

        const val ITEM_URL = "ITEM_URL"

        const val ITEM_ID = "ITEM_ID"

        const val ITEM_MANAGE_ID = "ITEM_MANAGE_ID"

        const val ITEM_IMG_URL = "ITEM_IMG_URL"

        const val SALE_PRICE_INC_TAX = "SALE_PRICE_INC_TAX"

        const val POINT_RATE = "POINT_RATE"

        const val POINT_COUNT = "POINT_COUNT"

        const val INC_SHIPPING_FLG = "INC_SHIPPING_FLG"

        const val SHOP_NAME = "SHOP_NAME"

        const val SHOP_URL = "SHOP_URL"

        const val SHOP_ID = "SHOP_ID"

        const val GENRE_ID = "GENRE_ID"

        const val JAN_CODE = "JAN_CODE"

        const val CARD_AVAILABLE_FLG = "CARD_AVAILABLE_FLG"

        const val IN_STOCK_FLG = "IN_STOCK_FLG"

        const val COD_AVAILABLE_FLG = "COD_AVAILABLE_FLG"

        const val GIFT_AVAILABLE_FLG = "GIFT_AVAILABLE_FLG"

        const val PRCHS_STEP_DISP_FLG = "PRCHS_STEP_DISP_FLG"

        const val NXDAY_DLV_AVAILABLE_FLG = "NXDAY_DLV_AVAILABLE_FLG"

        const val DEFERRED_PYMNT_AVAILABLE_FLG = "DEFERRED_PYMNT_AVAILABLE_FLG"

        const val CARRIER_PYMNT_AVAILABLE_FLG = "CARRIER_PYMNT_AVAILABLE_FLG"

        const val ITEM_REVIEW_SCORE = "ITEM_REVIEW_SCORE"

        const val EV_PARAM = "EV_PARAM"

        const val QUERY_ID = "QUERY_ID"

        /**
         * Projection of 28 names: the literal "_id", which matches BaseColumns._ID, then all 27
         * column constants above in declaration order. Code that reads a cursor by column position
         * depends on this order. Because this is a var, replacing the array changes it for every
         * caller that reads it afterwards.
         */
        var Columns: Array<String> = arrayOf("_id", OBJECT_ID, INDEX_NO, ITEM_NAME, ITEM_URL, ITEM_ID, ITEM_MANAGE_ID, ITEM_IMG_URL, SALE_PRICE_INC_TAX, POINT_RATE, POINT_COUNT, INC_SHIPPING_FLG, SHOP_NAME, SHOP_URL, SHOP_ID, GENRE_ID, JAN_CODE, CARD_AVAILABLE_FLG, IN_STOCK_FLG, COD_AVAILABLE_FLG, GIFT_AVAILABLE_FLG, PRCHS_STEP_DISP_FLG, NXDAY_DLV_AVAILABLE_FLG, DEFERRED_PYMNT_AVAILABLE_FLG, CARRIER_PYMNT_AVAILABLE_FLG, ITEM_REVIEW_SCORE, EV_PARAM, QUERY_ID)
    }
}
