package jp.co.solnevan.android.ponparemall.network.advertise.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.advertise.response.dto.BestPriceItemInfo

/**
 * 実質最安値レスポンス
 */
data class BestPriceResponse (
    @Expose
    @SerializedName("campaignFromDate")
    var campaignFromDate: String? = null,
    @Expose
    @SerializedName("campaignToDate")
    var campaignToDate: String? = null,
    @Expose
    @SerializedName("bestPriceItemList")
    var bestPriceItemList: List<BestPriceItemInfo>? = null,
    @Expose
    @SerializedName("advItemList")
    var advItemList: List<BestPriceItemInfo>? = null
) : ResponseBase()
