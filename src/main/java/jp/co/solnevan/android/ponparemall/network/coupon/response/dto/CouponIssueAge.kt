package jp.co.solnevan.android.ponparemall.network.coupon.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * coupon issue age response model
 */
data class CouponIssueAge(
    @SerializedName("age") @Expose var age: Int = 0
)
