/*
 * Models a Gson-parsed response that adds a nullable list of available-coupon entries to
 * ResponseBase.
 */
package jp.co.solnevan.android.ponparemall.network.coupon.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponAvailableInfo

/**
 * couponInfoList stays null when the JSON omits that key, so callers must handle null separately
 * from empty.
 */
data class CouponAvailableResponse(
    @Expose @SerializedName("couponInfoList") var couponInfoList: List<CouponAvailableInfo>? = null
) : ResponseBase()
