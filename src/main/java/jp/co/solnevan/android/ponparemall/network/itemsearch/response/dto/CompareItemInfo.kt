/*
 * Holds one shop's offer for a product price comparison, filled from an ItemInfo or by Gson, plus
 * shipping and best-price fields set afterwards; priceIncludingShippingFee adds minShippingFee
 * only once shippingFeeState is FIXED.
 */
package jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto

import com.google.gson.annotations.SerializedName

data class CompareItemInfo(
    @SerializedName("itemManageId") var itemManageId: String?,
    @SerializedName("itemImgInfoList") var itemImgInfoList: List<ItemImgInfo>?,
    @SerializedName("salePriceIncTax") var salePriceIncTax: Int,
    @SerializedName("pointRate") var pointRate: String?,
    @SerializedName("pointCount") var pointCount: Int,
    @SerializedName("incShippingFlg") var incShippingFlg: Int?,
    @SerializedName("shopName") var shopName: String?,
    @SerializedName("shopUrl") var shopUrl: String?,
    @SerializedName("shopReviewScore") var shopReviewScore: String?,
    @SerializedName("janCode") var janCode: String?
) {
    constructor(itemInfo: ItemInfo) : this(
            itemManageId = itemInfo.itemManageId,
            itemImgInfoList = itemInfo.itemImgInfoList,
            salePriceIncTax = itemInfo.salePriceIncTax,
            pointRate = itemInfo.pointRate,
            pointCount = itemInfo.pointCount,
            incShippingFlg = itemInfo.incShippingFlg,
            shopName = itemInfo.shopName,
            shopUrl = itemInfo.shopUrl,
            shopReviewScore = itemInfo.shopReviewScore,
            janCode = itemInfo.janCode
    )

    /**
     * Declared in the body, so these and shippingFeeState are left out of equals, hashCode,
     * toString and copy.
     */
    var minShippingFee: Long = 0
    var isBestPrice: Boolean = false

    // 送料が確定している場合のみ送料を加算した価格
    fun priceIncludingShippingFee(): Long {
        // For example, 1980 with state FIXED and fee 500 gives 2480, while under CALCULATE or
        // INDEFINITE it stays 1980.
        return salePriceIncTax + (
                if (shippingFeeState == ShippingFeeState.FIXED) {
                    minShippingFee
                } else {
                    0L
                })
    }

    /**
     * Starts at CALCULATE, so the shipping fee is not added until this is set to FIXED.
     */
    var shippingFeeState: ShippingFeeState =
            ShippingFeeState.CALCULATE

    enum class ShippingFeeState {
        FIXED,
        CALCULATE,
        INDEFINITE,
    }
}
