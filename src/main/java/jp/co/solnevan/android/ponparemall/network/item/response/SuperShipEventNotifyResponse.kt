package jp.co.solnevan.android.ponparemall.network.item.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * スーパーシップイベント通知レスポンス
 */
data class SuperShipEventNotifyResponse(
    var success: Boolean,
    @SerializedName("error_message")
    var errorMessage: String? = null
) : ResponseBase()
