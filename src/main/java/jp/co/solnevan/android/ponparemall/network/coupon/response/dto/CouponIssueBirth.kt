package jp.co.solnevan.android.ponparemall.network.coupon.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * coupon issue birth response model
 */
data class CouponIssueBirth(
    @SerializedName("birthMonth") @Expose var birthMonth: Int = 0
)
