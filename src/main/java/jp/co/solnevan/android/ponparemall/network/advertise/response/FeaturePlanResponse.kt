package jp.co.solnevan.android.ponparemall.network.advertise.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * 注目商品プラン レスポンス
 *
 */
data class FeaturePlanResponse constructor(
    @SerializedName("advId")
    val advId: String,
    @SerializedName("adName")
    val adName: String,
    @SerializedName("dispFrom")
    val dispFrom: String,
    @SerializedName("dispTo")
    val dispTo: String,
    @SerializedName("dispFromTs")
    val dispFromTs: String,
    @SerializedName("dispToTs")
    val dispToTs: String,
    @SerializedName("allCount")
    val allCount: Long,
    @SerializedName("demoMode")
    val demoMode: String,
    @SerializedName("list")
    val list: List<FeaturePlanItem> = listOf(),
) : ResponseBase() {

    // 注目商品プラン項目
    data class FeaturePlanItem constructor(
        @SerializedName("iName")
        val iName: String,
        @SerializedName("iUrl")
        val iUrl: String,
        @SerializedName("imgUrl")
        val imgUrl: String,
        @SerializedName("shopName")
        val shopName: String,
        @SerializedName("shopUrl")
        val shopUrl: String,
        @SerializedName("shopId")
        val shopId: Long,
        @SerializedName("priceTaxIn")
        val priceTaxIn: String,
        @SerializedName("pointRate")
        val pointRate: String,
        @SerializedName("point")
        val point: String,
        @SerializedName("shipping")
        val shipping: String,
        @SerializedName("genre")
        val genre: String,
        @SerializedName("publishRank")
        val publishRank: Long,
        @SerializedName("firstGenreName")
        val firstGenreName: String,
        @SerializedName("firstGenreUrl")
        val firstGenreUrl: String,
        @SerializedName("secondGenreName")
        val secondGenreName: String,
        @SerializedName("secondGenreUrl")
        val secondGenreUrl: String,
        @SerializedName("itemRevwEvaluateAverage")
        val itemRevwEvaluateAverage: String,
        @SerializedName("itemRevwEvaluateCount")
        val itemRevwEvaluateCount: Long,
        @SerializedName("shopRevwEvaluateAverage")
        val shopRevwEvaluateAverage: String,
        @SerializedName("shopRevwEvaluateCount")
        val shopRevwEvaluateCount: Long,
        @SerializedName("cardPymntAvalableFlg")
        val cardPymntAvalableFlg: String,
        @SerializedName("salesPriceName")
        val salesPriceName: String,
        @SerializedName("dualPriceName")
        val dualPriceName: String,
        @SerializedName("dualSalesPriceName")
        val dualSalesPriceName: String,
        @SerializedName("openPriceName")
        val openPriceName: String,
        @SerializedName("openSalesPriceName")
        val openSalesPriceName: String,
        @SerializedName("openPriceFlg")
        val openPriceFlg: String,
        @SerializedName("nxdayDlvAvailableFlg")
        val nxdayDlvAvailableFlg: String,
        @SerializedName("ranking")
        val ranking: Long
    )
}
