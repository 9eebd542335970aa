/*
 * Holds one coupon's availability details as read by Gson from a coupon network response, with
 * each property bound to the JSON key in its SerializedName and marked with Expose so that Gson
 * setups which skip unexposed fields still fill it.
 */
package jp.co.solnevan.android.ponparemall.network.coupon.response.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor for Gson to
 * call. A key missing from the JSON therefore leaves its property at the default: null for
 * strings, lists and Long counts, and 0 for the numeric kind, price, rate and target fields.
 */
data class CouponAvailableInfo(
    @Expose
    @SerializedName("couponId")
    var couponId: String? = null,
    @Expose
    @SerializedName("couponName")
    var couponName: String? = null,
    @Expose
    @SerializedName("applyStartTs")
    var applyStartTs: String? = null,
    @Expose
    @SerializedName("applyEndTs")
    var applyEndTs: String? = null,
    @Expose
    @SerializedName("dscntKind")
    var dscntKind: Int = 0,
    @Expose
    @SerializedName("dscntPrice")
    var dscntPrice: Long = 0,
    @Expose
    @SerializedName("dscntRate")
    var dscntRate: Int = 0,
    @Expose
    @SerializedName("couponImgUrl")
    var couponImgUrl: String? = null,
    @Expose
    @SerializedName("targetType")
    var targetType: Int = 0,
    @Expose
    @SerializedName("useDeviceList")
    var useDeviceList: List<CouponIssueUseDevice>? = null,
    @Expose
    @SerializedName("totalNumAcquired")
    var totalNumAcquired: Long? = null,
    @Expose
    @SerializedName("totalUsedCount")
    var totalUsedCount: Long? = null,
    @Expose
    @SerializedName("couponGotFlg")
    var couponGotFlg: String? = null
)
