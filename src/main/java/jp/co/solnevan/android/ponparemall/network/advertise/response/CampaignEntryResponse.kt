package jp.co.solnevan.android.ponparemall.network.advertise.response

import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * キャンペーンエントリーレスポンス
 */
data class CampaignEntryResponse(
	@SerializedName("completeEntryFlg")
    val completeEntryFlg: String,
	@SerializedName("message")
    val message: String?
): ResponseBase()
