/*
 * Holds the string keys used for notice kinds, search conditions and search filter flags. Several
 * values differ from their constant names. For example, INCLUDE_SHIPPING_FLG is "shippingZero" and
 * STOCK_FLG is "itemInv". Any comparison or lookup must use the value, and changing a value
 * changes the key that every sender and reader sees.
 */
package jp.co.solnevan.android.ponparemall.constants

object AppParameter {

    /**
     * These three keys name notice display styles: dialog, floating button and minor.
     */
    const val NOTICE_DIALOG = "dialog"
    const val NOTICE_FAB = "fab"
    const val NOTICE_MINOR = "minor"

    /**
     * These keys describe what to search. Both keyword keys exist, so an OR search and an AND
     * search are separate parameters.
     */
    const val GENRE_ID = "genre"
    const val SHOP_URL = "shopUrl"
    const val SHOP_NAME = "shopName"
    const val SHOP_CATEGORY_ID = "shopCtgryId"
    const val ITEM_MANAGE_ID = "itemManageId"
    const val NAME_SEARCH = "nameSearch"
    const val KEYWORD_OR = "keywordOr"
    const val KEYWORD_AND = "keywordAnd"
    const val CAMPAIGN_ID = "campaignId"
    const val MIN_AMOUNT = "minAmount"
    const val MAX_AMOUNT = "maxAmount"
    const val SORT_TYPE = "sort"

    /**
     * These keys are filter flags and options. Those ending in FLG, together with the carrier
     * keys, name yes/no conditions.
     */
    const val POINT_RATE = "pointRate"
    const val INCLUDE_SHIPPING_FLG = "shippingZero"
    const val GIFT_AVAILABLE_FLG = "giftApply"
    const val DEFERRED_PAYMENT_AVAILABLE_FLG = "deferredPymnt"
    const val COD_AVAILABLE_FLG = "cod"
    const val CARD_AVAILABLE_FLG = "useCard"
    const val NEXTDAY_DELIVERY_AVAILABLE_FLG = "nxdayDlv"
    const val STOCK_FLG = "itemInv"
    const val USE_CARRIER_DOCOMO = "useCarrDc"
    const val USE_CARRIER_AU = "useCarrAu"
    const val USE_CARRIER_SOFTBANK = "useCarrSb"
    const val SPECIFY_DELIVERY_DATE_FLG = "delivery"

    /**
     * This value matches its constant name exactly, unlike most keys above.
     */
    const val SEARCH_BY_ITEM_NAME_FLG = "searchByItemNameFlg"
}
