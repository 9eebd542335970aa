package jp.co.solnevan.android.ponparemall.network.coupon.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

// クーポンカテゴリ
data class CouponItemCategory(
    /**
     *  カテゴリ名
     */
    @Expose @SerializedName("itemCtgryName") var itemCtgryName: String? = null,
    /**
     * 商品カテゴリーコード
     */
    @Expose @SerializedName("itemCtgryCode") var itemCtgryCode: String? = null
)
