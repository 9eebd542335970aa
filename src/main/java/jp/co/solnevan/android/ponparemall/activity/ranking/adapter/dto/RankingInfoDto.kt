/*
 * Holds the values shown for one ranking entry, covering item, price, points, shop, reviews and
 * service flags, with a favorite state kept apart from the data fields.
 */
package jp.co.solnevan.android.ponparemall.activity.ranking.adapter.dto

/**
 * Every constructor parameter has a default, so an instance can be built with no arguments and
 * filled in later through its var properties. evaluateAverage is the only nullable one, yet it
 * defaults to an empty string. isFavorite is declared in the body, so the generated equals,
 * hashCode, toString, copy and componentN functions ignore it: entries differing only in that flag
 * compare equal, and copy() gives it false.
 */
data class RankingInfoDto(

    /**
     * 商品コード(非空です)
     */
    var itemId: String = "",

    /**
     * 商品ジャンルコード(非空です)
     */
    var genreId: String = "",

    /**
     * 商品名(非空です)
     */
    var itemName: String = "",

    /**
     * 商品管理ID(非空です)
     */
    var itemManageId: String = "",

    /**
     * 販売価格（税込み）(非空です)
     */
    var salePriceIncTax: Long = 0,

    /**
     * 送料込み/別(非空です)
     */
    var incShippingFlg: Int = 0,

    /**
     * クレジットカード払い(非空です)
     */
    var cardAvailableFlg: Int = 0,

    /**
     * 税種別(非空です)
     */
    var taxKind: Int = 0,

    /**
     * 商品画像のURL(非空です)
     */
    var itemImgUrl: String = "",

    /**
     * ポイント倍率(非空です)
     */
    var pointRate: Int = 0,

    /**
     * ポイント（非空です）
     */
    var pointCount: Long = 0,

    /**
     * ランキング(非空です)
     */
    var ranking: String = "",

    /**
     * ショップトップURL(非空です)
     */
    var shopTopUrl: String = "",

    /**
     * ショップURL(非空です)
     */
    var shopUrl: String = "",

    /**
     * ショップ名(非空です)
     */
    var shopName: String = "",

    /**
     * ショップコード(非空です)
     */
    var shopId: String = "",

    /**
     * 商品詳細ページURL(非空です)
     */
    var itemUrl: String = "",

    /**
     * ランキングの順位変動(非空です)
     */
    var rankingFluctuate: String = "",

    /**
     * レビュー評価(null可)
     */
    var evaluateAverage: String? = "",

    /**
     * 評価数(非空です)
     */
    var evaluateCount: Int = 0,

    /**
     * 翌日配送対応フラグ(非空です)
     */
    var nxdayDlvAvailableFlg: Int = 0,

    /**
     * 後払い対応フラグ(非空です)
     */
    var deferredPymntAvailableFlg: Int = 0,

    /**
     * キャリア決済対応フラグ(非空です)
     */
    var carrierPymntAvailableFlg: Int = 0,

    /**
     * ギフト対応フラグ(非空です)
     */
    var giftAvailableFlg: Int = 0,

    /**
     * 購入ステップ表示フラグ(非空です)
     */
    var prchsStepDispFlg: Int = 0,

    /**
     * 代金引換対応フラグ(非空です)
     */
    var codAvailableFlg: Int = 0
) {

    /**
     * お気に入りしているかどうか
     */
    var isFavorite: Boolean = false
}
