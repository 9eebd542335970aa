/*
 * Gson-mapped body of the favorite status response: a success flag, a favorite key id, and nested
 * lists that report favorite state and counts per item and per shop. Flags arrive as strings and
 * counts as Long.
 */
package jp.co.solnevan.android.ponparemall.network.favorite.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * Every property is nullable and defaults to null, so Kotlin generates a no-arg constructor and
 * any key missing from the JSON stays null. Both lists and their entries therefore need null
 * checks before use.
 */
data class FavoriteSituationResponse(
    @SerializedName("successFlg") var successFlg: String? = null,
    @SerializedName("itemInfoList") var itemInfoList: List<FavoriteSituationItemInfo>? = null,
    @SerializedName("shopInfoList") var shopInfoList: List<FavoriteSituationShopInfo>? = null,
    @SerializedName("favoriteKeyId") var favoriteKeyId: String? = null
) : ResponseBase() {
    /**
     * お気に入り状況API アイテム情報レスポンス
     */
    data class FavoriteSituationItemInfo(
        @SerializedName("itemManageId") var itemManageId: String? = null,
        @SerializedName("shopUrl") var shopUrl: String? = null,
        @SerializedName("isFavorite") var isFavorite: String? = null,
        @SerializedName("favoriteCount") var favoriteCount: Long? = null
    )

    /**
     * お気に入り状況API 店舗情報レスポンス
     */
    data class FavoriteSituationShopInfo(
        @SerializedName("shopUrl") var shopUrl: String? = null,
        @SerializedName("isFavorite") var isFavorite: String? = null,
        @SerializedName("favoriteCount") var favoriteCount: Long? = null
    )
}
