package jp.co.solnevan.android.ponparemall.network.coupon.response

import com.google.gson.annotations.Expose
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.coupon.response.dto.CouponDetailInfo

/**
 * クーポン詳細レスポンス
 */
data class CouponDetailResponse(
    @Expose var couponDetailInfo: CouponDetailInfo? = null
) : ResponseBase()
