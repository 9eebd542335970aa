package jp.co.solnevan.android.ponparemall.network.coupon.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponRankingInfo

/**
 * クーポンランキングレスポンス
 */
class CouponRankingResponse(
    @Expose @field:SerializedName("count") var count: Long? = null,
    @Expose @field:SerializedName("page") var page: Long? = null,
    @Expose @field:SerializedName("first") var first: Long? = null,
    @Expose @field:SerializedName("last") var last: Long? = null,
    @Expose @field:SerializedName("hits") var hits: Long? = null,
    @Expose @field:SerializedName("pageCount") var pageCount: Long? = null,
    @Expose @field:SerializedName("updTs") var updTs: String? = null,
    @Expose @field:SerializedName("genreId") var genreId: String? = null,
    @Expose @field:SerializedName("couponInfoList") var couponInfoList: List<CouponRankingInfo>? = null
) : ResponseBase()
