/*
 * Holds the parsed body of a ranking request. Gson maps each JSON key named in a SerializedName
 * annotation onto the matching property, and turns each element of itemInfoList into one ItemInfo.
 * The outer fields describe the query and its paging, and ItemInfo carries one ranked item with
 * its shop, price and flags.
 */
package jp.co.solnevan.android.ponparemall.network.ranking.response

import com.google.gson.annotations.SerializedName
import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * Subclasses ResponseBase, so it also has that class's members. genreId here may be null, unlike
 * ItemInfo.genreId. itemInfoList is nullable, so callers must handle null as well as an empty
 * list.
 */
data class RankingResponse(
    @SerializedName("period") var period: String,
    @SerializedName("sex") var sex: Int,
    @SerializedName("genreId") var genreId: String?,
    @SerializedName("count") var count: String,
    @SerializedName("page") var page: Int,
    @SerializedName("first") var first: Int,
    @SerializedName("last") var last: Int,
    @SerializedName("hits") var hits: Int,
    @SerializedName("pageCount") var pageCount: Long,
    @SerializedName("updTs") var updTs: String,
    @SerializedName("itemInfoList") var itemInfoList: List<ItemInfo>? = emptyList()
) : ResponseBase() {

    /**
     * The ranking, rankingFluctuate and evaluateAverage fields are typed String, so callers must
     * parse them to get numbers. salePriceIncTax and pointCount are typed Long, and each Flg field
     * is typed Int.
     */
    data class ItemInfo(
        @SerializedName("itemId") var itemId: String,
        @SerializedName("ranking") var ranking: String,
        @SerializedName("genreId") var genreId: String,
        @SerializedName("itemManageId") var itemManageId: String,
        @SerializedName("itemName") var itemName: String,
        @SerializedName("itemUrl") var itemUrl: String,
        @SerializedName("itemImgUrl") var itemImgUrl: String,
        @SerializedName("salePriceIncTax") var salePriceIncTax: Long,
        @SerializedName("taxKind") var taxKind: Int,
        @SerializedName("pointRate") var pointRate: Int,
        @SerializedName("pointCount") var pointCount: Long,
        @SerializedName("shopId") var shopId: String,
        @SerializedName("shopName") var shopName: String,
        @SerializedName("shopTopUrl") var shopTopUrl: String,
        @SerializedName("shopUrl") var shopUrl: String,
        @SerializedName("cardAvailableFlg") var cardAvailableFlg: Int,
        @SerializedName("incShippingFlg") var incShippingFlg: Int,
        @SerializedName("rankingFluctuate") var rankingFluctuate: String,
        @SerializedName("evaluateAverage") var evaluateAverage: String,
        @SerializedName("evaluateCount") var evaluateCount: Int,
        @SerializedName("codAvailableFlg") var codAvailableFlg: Int,
        @SerializedName("giftAvailableFlg") var giftAvailableFlg: Int,
        @SerializedName("prchsStepDispFlg") var prchsStepDispFlg: Int,
        @SerializedName("nxdayDlvAvailableFlg") var nxdayDlvAvailableFlg: Int,
        @SerializedName("deferredPymntAvailableFlg") var deferredPymntAvailableFlg: Int,
        @SerializedName("carrierPymntAvailableFlg") var carrierPymntAvailableFlg: Int
    )

}
