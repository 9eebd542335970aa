/*
 * Describes the JSON body of a product search so that Gson can bind it by the @SerializedName
 * keys. The outer class holds the paging figures (count, page, first, last, hits, pageCount) and
 * three lists: product hits, and the makers and brands found among them. Each list defaults to
 * empty in the Kotlin constructor. The class extends ResponseBase, and the nested classes below
 * give the shape of each list entry.
 */
package jp.co.solnevan.android.ponparemall.network.product.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

// レスポンス
data class ProductSearchResponse(
        @SerializedName("count") var count: Int,
        @SerializedName("page") var page: Int,
        @SerializedName("first") var first: Int,
        @SerializedName("last") var last: Int,
        @SerializedName("hits") var hits: Int,
        @SerializedName("pageCount") var pageCount: Int,
        @SerializedName("productInfoList") var productInfoList: List<ProductInfo> = emptyList(),
        @SerializedName("makerInfoList") var makerInfoList: List<MakerInfo> = emptyList(),
        @SerializedName("brandInfoList") var brandInfoList: List<BrandInfo> = emptyList()
) : ResponseBase() {

    /**
     * One product hit. productName is the only field declared nullable here. Price and review
     * score are typed as String, while the review count is a Long. inStockFlg and itemImgFlg are
     * bound as JSON booleans.
     */
    data class ProductInfo(
            @SerializedName("productName") var productName: String?,
            @SerializedName("productUrl") var productUrl: String,
            @SerializedName("makerId") var makerId: String,
            @SerializedName("makerName") var makerName: String,
            @SerializedName("makerPageUrl") var makerPageUrl: String,
            @SerializedName("brandId") var brandId: String,
            @SerializedName("brandName") var brandName: String,
            @SerializedName("brandPageUrl") var brandPageUrl: String,
            @SerializedName("salePriceIncTax") var salePriceIncTax: String,
            @SerializedName("productReviewScore") var productReviewScore: String,
            @SerializedName("productReviewCount") var productReviewCount: Long,
            @SerializedName("itemImgUrl") var itemImgUrl: String,
            @SerializedName("itemUrl") var itemUrl: String,
            @SerializedName("releaseDt") var releaseDt: String,
            @SerializedName("itemId") var itemId: String,
            @SerializedName("shopId") var shopId: String,
            @SerializedName("shopName") var shopName: String,
            @SerializedName("janCode") var janCode: String,
            @SerializedName("itemManageId") var itemManageId: String,
            @SerializedName("shopUrl") var shopUrl: String,
            @SerializedName("shopTopUrl") var shopTopUrl: String,
            @SerializedName("inStockFlg") var inStockFlg: Boolean,
            @SerializedName("itemImgFlg") var itemImgFlg: Boolean,
            @SerializedName("productInfo") var productInfo: String,
            @SerializedName("authorName") var authorName: String
    )

    /**
     * One maker among the hits, keyed by makerId. hitCount is typed as a String rather than a
     * number, so any arithmetic on it needs a parse first.
     */
    data class MakerInfo(
            @SerializedName("makerId") var makerId: String,
            @SerializedName("hitCount") var hitCount: String,
            @SerializedName("makerName") var makerName: String,
            @SerializedName("makerPageUrl") var makerPageUrl: String
    )

    /**
     * Mirrors MakerInfo field for field but is keyed by brandId. hitCount is again a String.
     */
    data class BrandInfo(
            @SerializedName("brandId") var brandId: String,
            @SerializedName("hitCount") var hitCount: String,
            @SerializedName("brandName") var brandName: String,
            @SerializedName("brandPageUrl") var brandPageUrl: String
    )
}
