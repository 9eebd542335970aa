package jp.co.solnevan.android.ponparemall.network.coupon.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * coupon issue use device response model
 */
data class CouponIssueUseDevice(
    @SerializedName("useDevice") @Expose var useDevice: Int = 0
)
