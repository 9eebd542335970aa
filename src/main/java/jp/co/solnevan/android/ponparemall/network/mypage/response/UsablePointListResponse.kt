/*
 * Holds the usable-point lookup response that Gson fills from JSON by the serialized names, with
 * the common fields inherited from ResponseBase. It carries point balances per kind with their
 * expiry terms and a list of limited-time point entries. No field has a default value, unlike the
 * push permission response beside it. The d point balance arrives as a String while the other
 * balances are Long.
 */
package jp.co.solnevan.android.ponparemall.network.mypage.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * 利用可能ポイント取得API
 */
data class UsablePointListResponse(
        // 総合計ポイント
        @SerializedName("totalPoint")
        val totalPoint: Long,
        // メインポイント種別
        @SerializedName("mainPtShbts")
        val mainPtShbts: String,
        // Pontaポイント
        @SerializedName("pontaPoint")
        val pontaPoint: Long,
        // Pontaポイント有効期限
        @SerializedName("pontaPointValidTerm")
        val pontaPointValidTerm: String,
        // dポイント
        @SerializedName("docomoPoint")
        val docomoPoint: String,
        // ポンパレモールポイント
        @SerializedName("recruitComPoint")
        val recruitComPoint: Long,
        // ポンパレモールポイント有効期限
        @SerializedName("recruitComPointValidTerm")
        val recruitComPointValidTerm: String,
        // 期間限定ポイント毎データ配列
        @SerializedName("limPointInfoList")
        val limPointInfoList: List<LimPointInfo>,
        // 利用停止区分
        @SerializedName("useStopKbn")
        val useStopKbn: String,
        // dポイント解除フラグ
        @SerializedName("docomoQuitFlg")
        val docomoQuitFlg: String
) : ResponseBase() {

    /**
     * One element of limPointInfoList, pairing a limited-time point amount with its own expiry
     * term.
     */
    data class LimPointInfo(
            // 期間限定ポイント
            @SerializedName("limitPoint")
            val limitPoint: Long,
            // 期間限定ポイント有効期限
            @SerializedName("limitPointValidTerm")
            val limitPointValidTerm: String
    )
}
