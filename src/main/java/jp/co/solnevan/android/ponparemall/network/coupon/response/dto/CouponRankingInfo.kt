package jp.co.solnevan.android.ponparemall.network.coupon.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

// クーポンランキング情報
data class CouponRankingInfo(
    /**
     *  クーポンID
     */
    @Expose @SerializedName("couponId") var couponId: String? = null,
    /**
     * ランキング 
     */
    @Expose @SerializedName("ranking") var ranking: String? = null,
    /**
     * クーポン画像URL
     */
    @Expose @SerializedName("couponImgUrl") var couponImgUrl: String? = null,
    /**
     * 割引種別
     */
    @Expose @SerializedName("dscntKind") var dscntKind: Int = 0,
    /**
     * 割引価格
     */
    @Expose @SerializedName("dscntPrice") var dscntPrice: Long? = null,
    /**
     * 割引率 
     */
    @Expose @SerializedName("dscntRate") var dscntRate: Int = 0,
    /**
     * クーポン名
     */
    @Expose @SerializedName("couponName") var couponName: String? = null,
    /**
     * クーポン詳細情報URL 
     */
    @Expose @SerializedName("couponDetailUrl") var couponDetailUrl: String? = null,
    /**
     * クーポン適用開始日時
     */
    @Expose @SerializedName("applyStartTs") var applyStartTs: String? = null,
    /**
     * クーポン適用終了日時
     */
    @Expose @SerializedName("applyEndTs") var applyEndTs: String? = null,
    /**
     * クーポン適用対象
     */
    @Expose @SerializedName("targetType") var targetType: String? = null,
    /**
     * クーポン利用URL
     */
    @Expose @SerializedName("couponUseUrl") var couponUseUrl: String? = null,
    /**
     * クーポン在庫切れフラグ
     */
    @Expose @SerializedName("couponStockOutFlg") var couponStockOutFlg: String? = null,
    /**
     * クーポン利用条件種別
     */
    @Expose @SerializedName("condKind") var condKind: String? = null,
    /**
     * クーポン利用条件金額
     */
    @Expose @SerializedName("condAmount") var condAmount: Long? = null,
    /**
     * クーポン利用条件個数
     */
    @Expose @SerializedName("condCnt") var condCnt: Long? = null,
    /**
     * SEO用ショップ名
     */
    @Expose @SerializedName("seoShopName") var seoShopName: String? = null
)
