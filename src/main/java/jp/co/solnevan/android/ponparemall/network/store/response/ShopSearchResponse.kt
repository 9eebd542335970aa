/*
 * Holds the Gson-parsed shop search reply, one ShopInfo per matched shop; the list defaults to
 * null when absent.
 */
package jp.co.solnevan.android.ponparemall.network.store.response

import jp.co.solnevan.android.ponparemall.network.ResponseBase

data class ShopSearchResponse(
        var shopInfoList: List<ShopInfo>? = null
) : ResponseBase() {

    data class ShopInfo(
            var shopName: String,
            var shopUrl: String,
            var shopLogoUrl: String? = null,
            var shopIntroDescription: String? = null,
            var shopReviewScore: String? = null
    )
}
