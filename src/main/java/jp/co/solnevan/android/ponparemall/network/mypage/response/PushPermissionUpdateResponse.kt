package jp.co.solnevan.android.ponparemall.network.mypage.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * プッシュ通知　配信停止フラグ設定API
 */
data class PushPermissionUpdateResponse(
        // 成功フラグ
        @SerializedName("successFlg")
        var successFlg: String = ""
) : ResponseBase()
