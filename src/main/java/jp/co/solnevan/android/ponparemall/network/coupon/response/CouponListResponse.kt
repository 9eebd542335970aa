package jp.co.solnevan.android.ponparemall.network.coupon.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponInfo
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.PresentCouponInfo

/**
 * クーポン一覧レスポンス
 */
data class CouponListResponse(
    @Expose @field:SerializedName("count") var count: Long? = null,
    @Expose @field:SerializedName("page") var page: Long? = null,
    @Expose @field:SerializedName("first") var first: Long? = null,
    @Expose @field:SerializedName("last") var last: Long? = null,
    @Expose @field:SerializedName("hits") var hits: Long? = null,
    @Expose @field:SerializedName("pageCount") var pageCount: Long? = null,
    @Expose @field:SerializedName("couponInfoList") var couponInfoList: List<CouponInfo>? = null,
    @Expose @field:SerializedName("presentCouponInfoList") var presentCouponList: List<PresentCouponInfo>? = null
) : ResponseBase()
