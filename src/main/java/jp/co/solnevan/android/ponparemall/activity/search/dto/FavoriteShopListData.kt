/*
 * Holds one page of a favorite-shop listing, with a total count, a page number and a page count,
 * plus a nullable list of shop entries.
 */
package jp.co.solnevan.android.ponparemall.activity.search.dto

data class FavoriteShopListData(
        val count: Long,
        val page: Long,
        val pageCount: Long,
        val shopInfoList: List<FavoriteShopInfoData>?
) {
    /**
     * Only name and URL are required; logo, intro and score stay null until assigned, and the
     * favorite flag starts true but can be changed.
     */
    data class FavoriteShopInfoData(
            val shopName: String,
            val shopUrl: String,
            var shopLogoUrl: String? = null,
            var shopIntroDescription: String? = null,
            var shopReviewScore: String? = null,
            var isFavoriteFlg: Boolean = true
    )
}
