/*
 * Holds one page of favorite items: the total count, the current page and page count, and the item
 * records for that page.
 */
package jp.co.solnevan.android.ponparemall.activity.search.dto

/**
 * お気に入り商品情報一覧
 */
data class FavoriteItemListData(
    val count: Long,
    val page: Long,
    val pageCount: Long,
    val itemInfoList: List<FavoriteItemInfoData>
) {
    /**
     * Each item's fields are read-only except isFavoriteFlg, which defaults to true and can be
     * changed in place; being a constructor property, it also takes part in equals and hashCode.
     */
    data class FavoriteItemInfoData(
        val itemName: String,
        val itemUrl: String,
        val itemManageId: String,
        val itemImgUrl: String,
        val salePriceIncTax: Long,
        val pointRate: Short,
        val pointCount: Long,
        val incShippingFlg: Int,
        val shopName: String,
        val shopTopUrl: String,
        val shopUrl: String,
        val genreId: String,
        val cardAvailableFlg: Int,
        val favoriteInsTs: String,
        val favoriteUpdTs: String,
        val itemReviewCount: Long?,
        val itemReviewScore: String?,
        val genreGroupId: String?,
        val genreGroupName: String?,
        val janCode: String?,
        val discountFlg: String?,
        val firstPrice: Long?,
        val scCampaignFlg: String?,
        val scCampaignEndTs: String?,
        var isFavoriteFlg: Boolean = true
    )
}
