/*
 * Gson decodes the push settings list into pushList, which stays empty when the key is absent.
 */
package jp.co.solnevan.android.ponparemall.network.mypage.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

// push通知許可一覧応答
data class PushPermissionListResponse(
        @SerializedName("pushList") var pushList: List<PushInfo> = emptyList()
) : ResponseBase() {
    data class PushInfo(
            var pushId: String,
            @SerializedName("permissionFlg") var permissionFlg: String // 許可・禁止フラグ
    )
}
