/*
 * Holds the Gson-mapped response for a best-price sale detail: the campaign's from and to dates, a
 * list of genres with hit counts, and two lists of the same item type, one for best-price items
 * and one for advertised items. Each item carries its shop, price, point, sale-window and
 * remaining-count data, plus nested image and genre records. Beyond the mapped JSON fields, each
 * item also has three mutable display properties that decide how it is drawn as a recycler row.
 * Parsing fills the constructor fields; the display properties are set afterwards by the caller.
 */
package jp.co.solnevan.android.ponparemall.network.advertise.response

import com.google.gson.annotations.SerializedName

import jp.co.solnevan.android.ponparemall.enums.RecyclerType
import jp.co.solnevan.android.ponparemall.network.ResponseBase

/**
 * 最強特売詳細レスポンスモデル
 *
 */
data class BestPriceDetailResponse(
        @SerializedName("campaignFromDate")
        val campaignFromDate: String,
        @SerializedName("campaignToDate")
        val campaignToDate: String,
        @SerializedName("genreList")
        val genreList: List<Genre> = emptyList(),
        @SerializedName("bestPriceItemList")
        val bestPriceItemList: List<BestPriceItem> = ArrayList(),
        @SerializedName("advItemList")
        val advItemList: List<BestPriceItem> = emptyList()
) : ResponseBase() {

    /**
     * ジャンル情報
     */
    data class Genre (
            @SerializedName("genreId")
            val genreId: String,
            @SerializedName("genreName")
            val genreName: String,
            @SerializedName("genreUrl")
            val genreUrl: String,
            @SerializedName("genreHitCnt")
            val genreHitCnt: Long
    )

    /**
     * 商品情報
     */
    data class BestPriceItem(
            @SerializedName("shopName")
            val shopName: String = "",
            @SerializedName("shopUrl")
            val shopUrl: String = "",
            @SerializedName("shopTopUrl")
            val shopTopUrl: String = "",
            @SerializedName("itemName")
            val itemName: String = "",
            @SerializedName("itemManageId")
            val itemManageId: String = "",
            @SerializedName("itemUrl")
            val itemUrl: String = "",
            @SerializedName("itemImgInfoList")
            val itemImgInfoList: List<ItemImgInfo> = emptyList(),
            @SerializedName("salePrice")
            val salePrice: Long = 0,
            @SerializedName("point")
            val point: Long = 0,
            @SerializedName("pointRate")
            val pointRate: Int = 0,
            @SerializedName("incShippingFlg")
            val incShippingFlg: String = "",
            @SerializedName("saleStartTs")
            val saleStartTs: String = "",
            @SerializedName("saleEndTs")
            val saleEndTs: String = "",
            @SerializedName("remainingCnt")
            val remainingCnt: Long? = null,
            @SerializedName("genreInfo")
            val genreInfo: GenreInfo = GenreInfo(),
            @SerializedName("nxdayDlvAvailableFlg")
            val nxdayDlvAvailableFlg: String = "",
            @SerializedName("publicationPlace")
            val publicationPlace: String = "",
            @SerializedName("bestPricePlanKind")
            val bestPricePlanKind: String = "",
            @SerializedName("ranking")
            val ranking: Long = 0,
            @SerializedName("advItemFlg")
            val advItemFlg: String = ""
    ) {
        /** ヘッダー種別 */
        enum class BestPriceHeaderType {
            /**
             * Marks which kind of section header a row belongs to; an item's headerType stays null
             * until code assigns one of these two values.
             */
            END_SOON,       // 終了間近
            NEW_ARRIVALS    // 新着商品
        }

        /** RecyclerItem表示切替用 */
        var headerType: BestPriceHeaderType? = null
        // Starts as the BODY type's int value, so every freshly parsed item is an ordinary body
        // row until code changes it. Being declared in the class body rather than the constructor,
        // these three properties are left out of the data class's equals, hashCode, copy and
        // toString, so two items differing only here compare equal.
        var recyclerType: Int = RecyclerType.BODY.int
        // Starts empty because no JSON field feeds it; any header text must be assigned after
        // parsing.
        var headerTitle: String = ""

        /** 商品画像 */
        data class ItemImgInfo (
                @SerializedName("itemImgUrl")
                val itemImgUrl: String,
                @SerializedName("sortOrder")
                val sortOrder: Int
        )

        /** ジャンル情報 */
        data class GenreInfo (
                @SerializedName("genreId")
                val genreId: String = "",
                @SerializedName("genreName")
                val genreName: String = ""
        )
    }
}
