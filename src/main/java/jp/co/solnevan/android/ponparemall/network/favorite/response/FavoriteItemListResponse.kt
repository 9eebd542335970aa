/*
 * Holds the favorite-item list response as Gson reads it from JSON: paging counters at the top
 * level and one nested record per favorite item. Each @SerializedName key must match the JSON
 * field name exactly, so Kotlin properties can be renamed without changing parsing.
 */
package jp.co.solnevan.android.ponparemall.network.favorite.response

import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * All counters are Long. itemInfoList is nullable, so callers must handle a null list separately
 * from an empty one. The class inherits whatever ResponseBase declares.
 */
data class FavoriteItemListResponse(
    @SerializedName("count") val count: Long,
    @SerializedName("page") val page: Long,
    @SerializedName("first") val first: Long,
    @SerializedName("last") val last: Long,
    @SerializedName("hits") val hits: Long,
    @SerializedName("pageCount") val pageCount: Long,
    @SerializedName("itemInfoList") val itemInfoList: List<FavoriteItemInfo>?

) : ResponseBase() {
    /**
     * Only itemReviewCount, itemReviewScore and firstPrice are nullable here. Flags mix types
     * (incShippingFlg and cardAvailableFlg are Int, discountFlg and scCampaignFlg are String), so
     * any comparison must match each field's type. Timestamps stay unparsed strings.
     */
    data class FavoriteItemInfo(
        @SerializedName("itemName") val itemName: String,
        @SerializedName("itemUrl") val itemUrl: String,
        @SerializedName("itemManageId") val itemManageId: String,
        @SerializedName("itemImgUrl") val itemImgUrl: String,
        @SerializedName("salePriceIncTax") val salePriceIncTax: Long,
        @SerializedName("pointRate") val pointRate: Short,
        @SerializedName("pointCount") val pointCount: Long,
        @SerializedName("incShippingFlg") val incShippingFlg: Int,
        @SerializedName("shopName") val shopName: String,
        @SerializedName("shopTopUrl") val shopTopUrl: String,
        @SerializedName("shopUrl") val shopUrl: String,
        @SerializedName("genreId") val genreId: String,
        @SerializedName("cardAvailableFlg") val cardAvailableFlg: Int,
        @SerializedName("favoriteInsTs") val favoriteInsTs: String,
        @SerializedName("favoriteUpdTs") val favoriteUpdTs: String,
        @SerializedName("itemReviewCount") val itemReviewCount: Long?,
        @SerializedName("itemReviewScore") val itemReviewScore: String?,
        @SerializedName("genreGroupId") val genreGroupId: String,
        @SerializedName("genreGroupName") val genreGroupName: String,
        @SerializedName("janCode") val janCode: String,
        @SerializedName("discountFlg") val discountFlg: String,
        @SerializedName("firstPrice") val firstPrice: Long?,
        @SerializedName("scCampaignFlg") val scCampaignFlg: String,
        @SerializedName("scCampaignEndTs") val scCampaignEndTs: String
    )
}
