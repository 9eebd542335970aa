/*
 * Holds the shipping-cost response that Gson fills from JSON: a list of per-carrier delivery
 * entries added to the fields of ResponseBase.
 */
package jp.co.solnevan.android.ponparemall.network.item.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

data class ShippingCostResponse (
    @SerializedName("itemDlvInfoList")
    var itemDlvInfoList: List<ItemDlvInfo> = listOf()
) : ResponseBase() {

    /**
     * dlvFee and nxdayDlvLimitTime are nullable, so callers must handle a missing fee or cutoff
     * time; the flags stay strings exactly as sent.
     */
    data class ItemDlvInfo(
        // 配送会社名
        @SerializedName("dlvName")
        var dlvName: String,

        // 配送料金固定フラグ
        @SerializedName("dlvFeeFixFlg")
        var dlvFeeFixFlg: String,

        // 配送料金
        @SerializedName("dlvFee")
        var dlvFee: Long?,

        // 翌日配送可能フラグ
        @SerializedName("nxdayDlvFlg")
        var nxdayDlvFlg: String,

        // 翌日配送の注文限界時間
        @SerializedName("nxdayDlvLimitTime")
        var nxdayDlvLimitTime: String?
    )
}
