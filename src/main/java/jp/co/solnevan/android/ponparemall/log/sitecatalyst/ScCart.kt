/*
 * Tracking setup for the Cart page on the Native channel with an empty screen id. Action lists
 * eleven cart action names, which include the favorite and purchase buttons.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

class ScCart(context: Context) : ScBase(context) {

    enum class Action {
        ItemCassette,
        NumberChange,
        DeleteIcon,
        CouponCassette,
        UsableCoupon,
        UsableCouponChange,
        PurchaseBtn,
        ItemHistoryCassette,
        FavoriteAdd,
        FavoriteDelete,
        ItemSearchBtn
    }

    init {
        PAGE_NAME = "Cart"
        CHANNEL = "Native"
        SCREEN = ""
    }
}
