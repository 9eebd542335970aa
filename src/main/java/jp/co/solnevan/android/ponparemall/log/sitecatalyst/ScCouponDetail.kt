/*
 * Tracking setup for the CouponDetail page on the Native channel with an empty screen id. Action
 * holds sixteen names covering coupon, target, shop and favorite-shop actions.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

class ScCouponDetail(context: Context) : ScBase(context) {
    enum class Action {
        CouponHelp,
        CouponGet,
        RecommendCassette,
        TargetCassette,
        TargetSearch,
        TargetCategory,
        TargetGenre,
        TargetShop,
        ShopReview,
        ShopItem,
        ShopCategory,
        ShopTop,
        CompanyProfile,
        Payment,
        FavoriteShopAdd,
        FavoriteShopDelete
    }

    init {
        PAGE_NAME = "CouponDetail"
        CHANNEL = "Native"
        SCREEN = ""
    }
}
