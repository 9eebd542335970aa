/*
 * Holds a shop's name, description, review score, logo URL and page URL as nullable strings,
 * serializable so they travel as one object.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage.adapter

import java.io.Serializable

class ShopInfo : Serializable {

    companion object {
        private const val serialVersionUID = 1L
    }

    var shopName: String? = null

    //ショップ説明
    var shopDescription: String? = null

    //ショップの評価
    var shopReviewScore: String? = null

    //ショップのロゴURL
    var shopLogoUrl: String? = null

    //ショップのURL
    var shopUrl: String? = null
}
