/*
 * Holds one item of an order as Gson maps it from JSON. Each field is bound to its @SerializedName
 * key and stays null when that key is absent.
 */
package jp.co.solnevan.android.ponparemall.network.purchase.response.dto

import com.google.gson.annotations.SerializedName

/**
 * Objectとして取得するためのフィールド
 */
class ItemInfo {

    @SerializedName("itemId")
    var itemId: String? = null
    @SerializedName("itemImgUrl")
    var itemImgUrl: String? = null
    @SerializedName("itemManageId")
    var itemManageId: String? = null
    @SerializedName("itemName")
    var itemName: String? = null
    @SerializedName("itemUrl")
    var itemUrl: String? = null
    /**
     * Count and price arrive as Strings like every field here, so any numeric use needs parsing
     * first.
     */
    @SerializedName("purchaseCnt")
    var purchaseCnt: String? = null
    @SerializedName("reviewDispSts")
    var reviewDispSts: String? = null
    @SerializedName("reviewScore")
    var reviewScore: String? = null
    @SerializedName("salePriceIncTax")
    var salePriceIncTax: String? = null
}
