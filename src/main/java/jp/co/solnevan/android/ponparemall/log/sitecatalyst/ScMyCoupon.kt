package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * クーポン一覧画面
 */
class ScMyCoupon(context: Context): ScBase(context) {
    // 1. アクション
    internal enum class Action {
        PresentCouponTab,                   // プレゼントクーポンタブ（PoN Presents Tab）
        GetCouponTab,                       // 獲得クーポンタブ（Redeemed coupons Tab）
        Sort,                               // 並替アイコン(sort icon)
        CouponCassette,                     // クーポンカセット(Coupon cassette)
        CouponSearchBtn,                    // 検索履歴から検索(Search from the search history)
    }

    init {
        // The reported page name is "HoldingCoupon", which differs from this class name.
        PAGE_NAME = "HoldingCoupon"
        CHANNEL = "Native"
        SCREEN= ""
    }
}
