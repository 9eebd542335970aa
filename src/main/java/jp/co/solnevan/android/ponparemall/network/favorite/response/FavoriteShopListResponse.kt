package jp.co.solnevan.android.ponparemall.network.favorite.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * ショップのお気に入り登録リスト取得APIのレスポンス.
 *
 * @property count 総商品数
 * @property page ページ番号
 * @property first: 1ページ目の商品番号
 * @property last: 最終ページの商品番号
 * @property hits: 商品表示数
 * @property pageCount: ページ数
 * @property shopInfoList ショップ情報リスト
 */
data class FavoriteShopListResponse(
    @SerializedName("count")
    val count: Long,
    @SerializedName("page")
    val page: Long,
    @SerializedName("first")
    val first: Long,
    @SerializedName("last")
    val last: Long,
    @SerializedName("hits")
    val hits: Long,
    @SerializedName("pageCount")
    val pageCount: Long,
    @SerializedName("shopInfoList")
    val shopInfoList: List<FavoriteShopInfo>?
) : ResponseBase() {

    /**
     * お気に入り登録されたショップ.
     *
     * @property shopName ショップ名
     * @property shopUrl ショップURL
     * @property shopTopUrl ショップTOPのURL
     * @property shopLogoUrl ショップロゴのURL
     * @property shopIntroDescription ショップ紹介文
     * @property notificationDescription インフォメーション本文
     * @property notificationUrl インフォメーションURL
     * @property shopReviewScore ショップレビュー総合点
     * @property shopReviewCount ショップレビュー件数
     * @property favoriteInsTs 登録日時
     * @property favoriteUpdTs 変更日時
     */
    data class FavoriteShopInfo(
        @SerializedName("shopName")
        val shopName: String,
        @SerializedName("shopUrl")
        val shopUrl: String,
        @SerializedName("shopTopUrl")
        val shopTopUrl: String,
        @SerializedName("shopLogoUrl")
        val shopLogoUrl: String,
        @SerializedName("shopIntroDescription")
        val shopIntroDescription: String,
        @SerializedName("notificationDescription")
        val notificationDescription: String,
        @SerializedName("notificationUrl")
        val notificationUrl: String,
        @SerializedName("shopReviewScore")
        val shopReviewScore: String,
        @SerializedName("shopReviewCount")
        val shopReviewCount: Long,
        @SerializedName("favoriteInsTs")
        val favoriteInsTs: String,
        @SerializedName("favoriteUpdTs")
        val favoriteUpdTs: String
    )
}
