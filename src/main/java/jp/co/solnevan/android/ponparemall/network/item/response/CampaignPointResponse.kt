package jp.co.solnevan.android.ponparemall.network.item.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * 付与ポイント情報取得APIレスポンス
 */
data class CampaignPointResponse (
    @SerializedName("campaignKind") var campaignKind : String, // 商品区分　まとめ買い or 通常
    @SerializedName("campaignId") var campaignId : String? = null, // キャンペーンID
    @SerializedName("campaignPoint") var campaignPoint : Long? = null, // 付与ポイント数
    @SerializedName("campaignPeriodGrantPoint") var campaignPeriodGrantPoint : String? = null, // キャンペーン期間中付与予定ポイント
    @SerializedName("campaignEntryFlg") var campaignEntryFlg : Int? = null, // エントリー済みフラグ
    @SerializedName("campaignStartTs") var campaignStartTs : String? = null, // キャンペーン期間開始
    @SerializedName("campaignEndTs") var campaignEndTs : String? = null, // キャンペーン期間終了
    @SerializedName("campaignPointRate") var campaignPointRate : Int? = null, // キャンペーン期間中付与ポイント掛け目
    @SerializedName("campaignPointSourceKind") var campaignPointSourceKind : String? = null, // ポイント区分
    @SerializedName("campaignLimitPoint") var campaignLimitPoint : Long? = null // キャンペーン期間上限ポイント
) : ResponseBase()
