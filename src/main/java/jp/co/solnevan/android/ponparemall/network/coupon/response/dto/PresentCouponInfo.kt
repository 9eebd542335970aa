/*
 * Holds one present coupon as read from a coupon response by Gson, which fills each field from the
 * JSON key named in its SerializedName. Every field carries Expose, so none is dropped when Gson
 * is set to skip fields without that mark. Because every constructor parameter has a default,
 * Kotlin also gives the class a no-argument constructor, so any key missing from the JSON leaves
 * its field at null, or at 0 for the two kind codes. The fields stay mutable so code can change
 * them after parsing.
 */
package jp.co.solnevan.android.ponparemall.network.coupon.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The amount and count fields do not share one type. The discount cap, the discount price and the
 * remaining count are strings, so callers must parse them before doing arithmetic. The condition
 * amount and the condition count are nullable Longs. A null condition value means the JSON gave no
 * value for it.
 */
data class PresentCouponInfo(
    /**
     * クーポンID
     */
    @Expose
    @SerializedName("couponId")
    var couponId: String? = null,
    /**
     * クーポン名
     */
    @Expose
    @SerializedName("couponName")
    var couponName: String? = null,
    /**
     * キャッチ画像URL
     */
    @Expose
    @SerializedName("couponImgUrl")
    var couponImgUrl: String? = null,
    /**
     * 割引種別
     */
    @Expose
    @SerializedName("dscntKind")
    var dscntKind: Int = 0,
    /**
     * 割引率
     */
    @Expose
    @SerializedName("dscntRate")
    var dscntRate: Int? = null,
    /**
     * 利用期間自
     */
    @Expose
    @SerializedName("applyStartTs")
    var applyStartTs: String? = null,
    /**
     * 利用期間至
     */
    @Expose
    @SerializedName("applyEndTs")
    var applyEndTs: String? = null,
    /**
     * 店舗トップページURL
     */
    @Expose
    @SerializedName("shopTopUrl")
    var shopTopUrl: String? = null,
    /**
     * 店舗URL
     */
    @Expose
    @SerializedName("shopUrl")
    var shopUrl: String? = null,
    /**
     * 店舗名称(SEO用)
     */
    @Expose
    @SerializedName("seoShopName")
    var seoShopName: String? = null,
    /**
     * クーポンキャピタル種別
     */
    @Expose
    @SerializedName("couponCapitalKind")
    var couponCapitalKind: Int = 0,
    /**
     * ターゲット種別
     */
    @Expose
    @SerializedName("targetType")
    var targetType: String? = null,
    /**
     * 割引上限金額
     */
    @Expose
    @SerializedName("dscntMaxPrice")
    var dscntMaxPrice: String? = null,
    /**
     * 残り利用可能回数
     */
    @Expose
    @SerializedName("remainingCnt")
    var remainingCnt: String? = null,
    /**
     * 割引金額
     */
    @Expose
    @SerializedName("dscntPrice")
    var dscntPrice: String? = null,
    /**
     * クーポン遷移URL
     */
    @Expose
    @SerializedName("couponTransitUrl")
    var couponTransitUrl: String? = null,
    /**
     * 条件区分
     */
    @Expose
    @SerializedName("condKind")
    var condKind: String? = null,
    /**
     * 条件金額
     */
    @Expose
    @SerializedName("condAmount")
    var condAmount: Long? = null,
    /**
     * 条件商品数
     */
    @Expose
    @SerializedName("condCnt")
    var condCnt: Long? = null,
)
