/*
 * Models a discounted-item list response that Gson fills by the serialized JSON keys, each of
 * which matches its field name.
 */
package jp.co.solnevan.android.ponparemall.network.mypage.response

import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * Keys missing from the JSON keep the empty defaults, but an explicit JSON null still leaves a
 * field null; itemCnt stays a string.
 */
data class DiscountItemResponse(
    @SerializedName("itemCnt")
    var itemCnt: String? = "",
    @SerializedName("discountInfoList")
    var discountInfoList: List<DiscountInfo>? = emptyList()
) : ResponseBase() {

    /**
     * Prices arrive as strings, so parse them before any arithmetic.
     */
    data class DiscountInfo(
        @SerializedName("shopName")
        var shopName: String? = "",
        @SerializedName("shopUrl")
        var shopUrl: String? = "",
        @SerializedName("itemName")
        var itemName: String? = "",
        @SerializedName("itemManageId")
        var itemManageId: String? = "",
        @SerializedName("itemImgUrl")
        var itemImgUrl: String? = "",
        @SerializedName("firstPriceIncTax")
        var firstPriceIncTax: String? = "",
        @SerializedName("salePriceIncTax")
        var salePriceIncTax: String? = ""
    )
}
