/*
 * Sets the shop review screen's analytics page fields inherited from ScBase; Action names the
 * nickname, rules, guidelines, post and delete taps.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * 店舗レビュー画面のSiteCatalyst情報
 */
class ScShopReview(context: Context) : ScBase(context){

    /**
     * 店舗レビュー画面のSiteCatalystアクション
     */
    enum class Action{
        Nickname,
        ServiceRules,
        Guidelines,
        Post,
        Delete
    }

    init {
        PAGE_NAME = "ShopReview"
        CHANNEL = "Native"
        SCREEN = ""
    }
}
