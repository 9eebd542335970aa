package jp.co.solnevan.android.ponparemall.network.coupon.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * クーポンゲットレスポンス
 */
data class CouponGetResponse(
    @Expose @field:SerializedName("successFlg") var successFlg: String? = null,
    @Expose @field:SerializedName("errCode") var errCode: String? = null,
    @Expose @field:SerializedName("message") var message: String? = null
) : ResponseBase()
