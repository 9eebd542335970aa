package jp.co.solnevan.android.ponparemall.network.advertise.response

import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase

// エントリー確認API
data class CampaignEntrySearchResponse(
    @SerializedName("entryFlg")
    val entryFlg: String,
    @SerializedName("message")
    val message: String
) : ResponseBase()
