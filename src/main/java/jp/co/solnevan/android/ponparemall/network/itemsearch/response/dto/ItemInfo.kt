/*
 * Holds one item from an item-search response: item name, URLs and IDs, price and points, shop
 * details, review figures, several 0-or-1 style Int flags, and nested image and genre lists. Every
 * field is a mutable var with a default, so an instance can be built empty and filled in. Two
 * derived properties read these fields without storing anything.
 */
package jp.co.solnevan.android.ponparemall.network.itemsearch.response.dto

import java.io.Serializable

/**
 * genreId takes the last entry of genreInfoList and is null when the list is null; an empty list
 * makes last() throw NoSuchElementException. isAd is true whenever evParam is set, even to an
 * empty string. Serializable lets an instance be passed whole, including its nested lists.
 */
data class ItemInfo(
        /** 商品名  */
        var itemName: String? = null,
        /** 商品詳細サイトURL  */
        var itemUrl: String? = null,
        /** 商品ID  */
        var itemId: String? = null,
        /** 商品管理ID  */
        var itemManageId: String? = null,
        /** 商品画像  */
        var itemImgInfoList: ArrayList<ItemImgInfo>? = null,
        /** 価格(税込)  */
        var salePriceIncTax: Int = 0,
        /** ポイント倍率 */
        var pointRate: String? = null,
        /** ポイント数  */
        var pointCount: Int = 0,
        /** 配送料込みフラグ  */
        var incShippingFlg: Int = 0,
        /** 店舗名  */
        var shopName: String? = null,
        /** ショップトップページURL  */
        var shopTopUrl: String? = null,
        /** ショップURL  */
        var shopUrl: String? = null,
        /** 店舗ID  */
        var shopId: String? = null,
        /** ショップレビュー平均  */
        var shopReviewScore: String? = null,
        /** ジャンル情報  */
        var genreInfoList: List<GenreInfo>? = null,
        /** カード利用可能フラグ  */
        var cardAvailableFlg: Int = 0,
        /** 在庫フラグ  */
        var inStockFlg: Int = 0,
        /** 販売開始日時  */
        var saleStartTs: String? = null,
        /** 販売終了日時  */
        var saleEndTs: String? = null,
        /** レビュー平均  */
        var reviewScore: Double = 0.toDouble(),
        /** レビュー件数  */
        var reviewCount: Int = 0,
        /** 商品説明文  */
        var itemDescriptionText: String? = null,
        /** のし利用可能フラグ  */
        var noshiFlg: Int = 0,
        /** ギフト利用可能フラグ  */
        var giftAvailableFlg: Int = 0,
        /** 代引き利用可能フラグ  */
        var codAvailableFlg: Int = 0,
        /** 購入ステップ表示フラグ  */
        var prchsStepDispFlg: Int = 0,
        /** 翌日配送利用可能フラグ  */
        var nxdayDlvAvailableFlg: Int = 0,
        /** 後払い利用可能フラグ  */
        var deferredPymntAvailableFlg: Int = 0,
        /** キャリア決済利用可能フラグ  */
        var carrAvailableFlg: Int = 0,
        /** 表示価格  */
        var dispPrice: String? = null,
        /** 税種類  */
        var taxKind: String? = null,
        /** JANコード  */
        var janCode: String? = null,
        /** 広告用測定パラメータ  */
        var evParam: String? = null
) : Serializable {

    //商品のジャンルID(ジャンル情報の末尾)
    val genreId: String?
        get() = genreInfoList?.last()?.genreId

    //広告かどうか
    val isAd: Boolean get() = evParam != null

    /**
     * A const val in the companion becomes a static final serialVersionUID on ItemInfo, which Java
     * serialization compares on read. Changing it makes previously serialized instances fail with
     * InvalidClassException.
     */
    companion object {

        /** serialVersionUID  */
        private const val serialVersionUID = 1L
    }

}
