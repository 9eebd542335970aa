package jp.co.solnevan.android.ponparemall.network.coupon.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * coupon response model
 */
data class CouponInfo(
    @SerializedName("couponName") @Expose var couponName: String? = null,
    @SerializedName("couponTransitUrl") @Expose var couponTransitUrl: String? = null,
    @SerializedName("couponImgUrl") @Expose var couponImgUrl: String? = null,
    @SerializedName("dscntKind") @Expose var dscntKind: Int = 0,
    @SerializedName("dscntPrice") @Expose var dscntPrice: Long? = null,
    @SerializedName("dscntRate") @Expose var dscntRate: Int? = null,
    @SerializedName("applyStartTs") @Expose var applyStartTs: String? = null,
    @SerializedName("applyEndTs") @Expose var applyEndTs: String? = null,
    @SerializedName("shopTopUrl") @Expose var shopTopUrl: String? = null,
    @SerializedName("shopUrl") @Expose var shopUrl: String? = null,
    @SerializedName("remainingCnt") @Expose var remainingCnt: Long? = null,
    @SerializedName("couponId") @Expose var couponId: String? = null,
    @SerializedName("couponCapitalKind") @Expose var couponCapitalKind: Int = 0,
    @SerializedName("dscntMaxPrice") @Expose var dscntMaxPrice: Long? = null,
    @SerializedName("targetType") @Expose var targetType: String? = null,
    @SerializedName("condKind") @Expose var condKind: String? = null,
    @SerializedName("condAmount") @Expose var condAmount: Long? = null,
    @SerializedName("condCnt") @Expose var condCnt: Long? = null,
    @SerializedName("seoShopName") @Expose var seoShopName: String? = null
)
