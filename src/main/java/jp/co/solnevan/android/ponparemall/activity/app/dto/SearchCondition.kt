/*
 * Holds the parameters of a product search as mutable, mostly nullable fields, and is Serializable
 * so Java serialization can write and restore it. The copy constructor duplicates every field so a
 * caller can edit a copy without touching the source. hasMainCondition, searchKind and the two
 * helper functions only read the fields and derive what kind of search they describe. searchKind
 * tests its fields in a fixed priority order, and isSearchByShop is built on its result.
 */
package jp.co.solnevan.android.ponparemall.activity.app.dto

import java.io.Serializable

import jp.co.solnevan.android.ponparemall.enums.SearchKind
import jp.co.solnevan.android.ponparemall.enums.SearchSortType

/**
 * 検索条件
 */
class SearchCondition : Serializable {

    /**
     * ジャンルグループID
     */
    var genreGroupId : String?  = null

    /**
     * ソート順
     */
    var sortType: SearchSortType = SearchSortType.getDefault()

    /**
     * 表示件数
     */
    var limit: Int = 0

    /**
     * ページ数
     */
    var page: Int = 0

    /**
     * AND検索キーワード
     */
    var keywordAnd: String? = null

    /**
     * OR検索キーワード
     */
    var keywordOr: String? = null

    /**
     * 除外単語
     */
    var ngword: String? = null

    /**
     * ジャンルID
     */
    var genreId: String? = null

    /**
     * ジャンルURLパラメータ
     */
    var genreUrl: String? = null

    /**
     * キャンペーンID
     */
    var campaignId : String? = null

    /**
     * 検索対象 ショップURL
     */
    var shopUrl: String? = null

    /**
     * 店舗カテゴリーID
     */
    var shopCtgryId: String? = null

    /**
     * 商品コード
     */
    var itemManageId: String? = null

    /**
     * 品名モード
     */
    var searchByItemNameFlg: Int = 0

    /**
     * 最小価格
     */
    var minPrice: Int? = null

    /**
     * 最大価格
     */
    var maxPrice: Int? = null

    /**
     * 在庫有無
     */
    var inStockFlg: Int = 0

    /**
     * 送料込み
     */
    var incShippingFlg: Int = 0

    /**
     * ポイント倍率
     */
    var pointRate: Int? = null

    /**
     * ポイント倍率指定フラグ: 0 when the chosen rate is the standard 3, otherwise 1
     */
    var pointRateFlg: Int = 0

    /**
     * クレジットカード
     */
    var cardAvailableFlg: Int = 0

    /**
     * ギフト対応
     */
    var giftAvailableFlg: Int = 0

    /**
     * 代金引換
     */
    var codAvailableFlg: Int = 0

    /**
     * お届け日指定有無
     */
    var specifyDeliveryDateFlg: Int = 0

    /**
     * 検索モード
     */
    var searchMode: Int = 0

    /**
     * 画像取得枚数
     */
    var imgMaxCount: Int = 0

    /**
     * 商品画像サイズ
     */
    var imgSize: Int = 0

    /**
     * JANコード
     */
    var janCode: String? = null

    /**
     * 翌日配送可
     */
    var nxdayDlvFlg: Int = 0

    /**
     * 後払い利用可
     */
    var deferredPymntAvailableFlg: Int = 0

    /**
     * キャリア決済対応
     */
    var carrierPymntAvailableFlg: Int = 0

    /**
     * ドコモケータイ払い対応
     */
    var carrierDcAvailableFlg: Int = 0

    /**
     * auかんたん決済対応
     */
    var carrierAuAvailableFlg: Int = 0

    /**
     * Softbankケータイ払い対応
     */
    var carrierSbAvailableFlg: Int = 0

    /**
     * 端末種類
     */
    var device: String? = null

    /**
     * 選択ショップ名
     */
    var shopName: String? = null

    /**
     * 選択ジャンル名
     */
    var genreName: String? = null

    /**
     * 選択ショップカテゴリー名
     */
    var shopCtgryName: String? = null

    /**
     * Leaves every field at its declared default: null strings and prices, all flags 0, and
     * sortType taken from SearchSortType.getDefault().
     */
    constructor()

    /**
     * Copies all 38 properties one by one, so a property added to the class must also be added
     * here or copies will lose it. Strings, boxed numbers and enum values are immutable, so the
     * copy shares no mutable state with the source.
     */
    constructor(searchCondition: SearchCondition): this() {
        this.genreGroupId = searchCondition.genreGroupId
        this.limit = searchCondition.limit
        this.page = searchCondition.page
        this.keywordAnd = searchCondition.keywordAnd
        this.keywordOr = searchCondition.keywordOr
        this.ngword = searchCondition.ngword
        this.genreId = searchCondition.genreId
        this.genreUrl = searchCondition.genreUrl
        this.campaignId = searchCondition.campaignId
        this.shopUrl = searchCondition.shopUrl
        this.shopCtgryId = searchCondition.shopCtgryId
        this.itemManageId = searchCondition.itemManageId
        this.searchByItemNameFlg = searchCondition.searchByItemNameFlg
        this.minPrice = searchCondition.minPrice
        this.maxPrice = searchCondition.maxPrice
        this.inStockFlg = searchCondition.inStockFlg
        this.incShippingFlg = searchCondition.incShippingFlg
        this.pointRate = searchCondition.pointRate
        this.pointRateFlg = searchCondition.pointRateFlg
        this.cardAvailableFlg = searchCondition.cardAvailableFlg
        this.giftAvailableFlg = searchCondition.giftAvailableFlg
        this.codAvailableFlg = searchCondition.codAvailableFlg
        this.specifyDeliveryDateFlg = searchCondition.specifyDeliveryDateFlg
        this.sortType = searchCondition.sortType
        this.searchMode = searchCondition.searchMode
        this.imgMaxCount = searchCondition.imgMaxCount
        this.imgSize = searchCondition.imgSize
        this.janCode = searchCondition.janCode
        this.nxdayDlvFlg = searchCondition.nxdayDlvFlg
        this.deferredPymntAvailableFlg = searchCondition.deferredPymntAvailableFlg
        this.carrierPymntAvailableFlg = searchCondition.carrierPymntAvailableFlg
        this.carrierDcAvailableFlg = searchCondition.carrierDcAvailableFlg
        this.carrierAuAvailableFlg = searchCondition.carrierAuAvailableFlg
        this.carrierSbAvailableFlg = searchCondition.carrierSbAvailableFlg
        this.device = searchCondition.device
        this.shopName = searchCondition.shopName
        this.genreName = searchCondition.genreName
        this.shopCtgryName = searchCondition.shopCtgryName
    }

    /**
     * True when at least one of six identifying fields is non-null and non-empty. keywordOr,
     * ngword and the filter flags do not count on their own, so a condition whose only value is
     * keywordOr = "bag" yields false.
     */
    val hasMainCondition: Boolean
        get() =
            !keywordAnd.isNullOrEmpty() ||!genreId.isNullOrEmpty() || !shopUrl.isNullOrEmpty() || !janCode.isNullOrEmpty() || !genreGroupId.isNullOrEmpty() || !genreUrl.isNullOrEmpty()


    val searchKind : SearchKind?
        get() {
            // Checks run top to bottom and the first match wins: with both shopUrl and keywordAnd
            // set, the result is Shop. janCode, genreGroupId and genreUrl never select a kind, so
            // a search by janCode alone gives null even though hasMainCondition is true.
            return when {
                !shopCtgryId.isNullOrEmpty() -> SearchKind.ShopCategory
                !shopUrl.isNullOrEmpty() -> SearchKind.Shop
                !keywordAnd.isNullOrEmpty() -> SearchKind.Keyword
                !genreId.isNullOrEmpty() -> SearchKind.Genre
                else -> null
            }
        }

    /**
     * True for Shop and ShopCategory; a null searchKind falls through to the else branch and
     * returns false.
     */
    fun isSearchByShop () : Boolean {
        return when (searchKind) {
            SearchKind.Shop, SearchKind.ShopCategory -> true
            else -> false
        }
    }

    /**
     * A null pointRate is treated as 0. The comparison is strict: a rate of 3 gives false and 4
     * gives true.
     */
    fun isPointAvailable() : Boolean {
        return (pointRate ?: 0) > 3
    }

    companion object {

        /**
         * Fixed serialization ID; changing it makes instances serialized earlier unreadable as
         * this class.
         */
        private const val serialVersionUID = 1L
    }
}
