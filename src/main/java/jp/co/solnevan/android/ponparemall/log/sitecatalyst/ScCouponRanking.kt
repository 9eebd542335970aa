package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * クーポンランキング画面
 */
class ScCouponRanking(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        GenreSelect,                // ジャンル選択ボタン（Select from the genre list）
        CouponCassette,             // クーポンカセット（Coupon cassette）
    }

    /**
     * Runs after the ScBase constructor, so these values replace any defaults the base class set;
     * SCREEN is left empty.
     */
    init {
        PAGE_NAME = "CouponRanking"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
