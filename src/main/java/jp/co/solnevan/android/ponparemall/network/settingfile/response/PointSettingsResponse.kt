package jp.co.solnevan.android.ponparemall.network.settingfile.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * ポイント付与関連設定のレスポンス
 */
data class PointSettingsResponse(
    /** IOS */
    @SerializedName("ios")
    @Expose
    var ios: List<SettingsInfo>? = null,
    /** Android */
    @SerializedName("android")
    @Expose
    var android: List<SettingsInfo>? = null
) {
    /**
     * ポイント情報設定
     * @param campaignCd キャンペーンコード
     * @param loginPointEnable ログインキャンペーンの有効性
     * @param point 付与ポイント
     * @param historyInterval 表示間隔
     */
    data class SettingsInfo(
        /** キャンペーンコード */
        @SerializedName("campaignCd")
        @Expose
        var campaignCd: String? = null,
        /** ログインキャンペーンの有効性 */
        @SerializedName("loginPointEnable")
        @Expose
        var loginPointEnable: String? = null,
        /** 付与ポイント */
        @SerializedName("point")
        @Expose
        var point: String? = null,
        /** 表示間隔 */
        @SerializedName("historyInterval")
        @Expose
        var historyInterval: Int = 0
    )
}
