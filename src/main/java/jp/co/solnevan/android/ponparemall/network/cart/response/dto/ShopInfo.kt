package jp.co.solnevan.android.ponparemall.network.cart.response.dto

import java.io.Serializable

/**
 * ショップ毎のカート情報
 */
class ShopInfo : Serializable {
    var shopId: String? = null                   // ショップID
    var shopName: String? = null                 // ショップ名
    var shopUrl: String? = null                  // ショップURL
    var shopTopUrl: String? = null               // ショップトップURL
    var shopUpdTs: String? = null                // ショップ情報更新時間
    var itemInfoList: ArrayList<ItemInfo>? = null  // アイテムのリスト
    /**
     * The item count is held as a string, so it must be parsed before any arithmetic.
     */
    var itemCnt: String? = null                   // アイテム数
    var rCouponExcludeFlg: String? = null         // クーポン除外フラグ
    /**
     * The three coupon lists group coupons by how close this shop's cart is to meeting each
     * coupon's purchase condition.
     */
    var availableCouponList: List<CouponInfo>? = null // 買い物条件を満たしているクーポン
    var littleMoreUsableCouponList: List<CouponInfo>? = null // もう少しで買い物条件を満たせるクーポン
    var otherwiseCouponList: List<CouponInfo>? = null           // その他のクーポン

    /**
     * Every field is nullable and starts as null, so readers must handle null for each one.
     */
    class CouponInfo{
        var condKind:String? = null // クーポン使用条件の種類
        var shopTopUrl: String? = null //ショップのTOP URL
        var missingCondItem:String? = null //足りない条件となっているアイテム
        var missingCondParam:String? = null // 欠けている条件のパラメータ
        var couponId:String? = null //クーポンID
        var couponName:String? = null //クーポン名
        var couponCapitalKind:String? = null //クーポン種類
        var couponTransitUrl:String? = null //クーポン取得リンク先
        var couponImgUrl:String? = null      //クーポン画像
        var couponUseLabel:String? = null  //利用ラベル
        var seoShopName:String? = null //SEO用ショップ名
        /**
         * Which of rate or price applies is chosen by dscntKind. A rate of 10 means 10% off, and a
         * price of 500 means 500 yen off.
         */
        var dscntRate:Int? = null//割引率(%)
        var dscntPrice:Int? = null//割引額(円)
        var remainingCnt:Int? = null //残数
        var applyStartTs:String? = null  //クーポン利用開始時間
        var applyEndTs:String? = null //クーポン利用終了時間

        var shopUrl:String? = null //ショップURL
        var dscntKind:Int? = null     // クーポンの割引方式(割引額 or 割引率)
        var dscntMaxPrice:Int? = null //上限割引額
        var priceCondKind:String? = null // 金額条件の種類
        var condCnt:Int? = null //クーポン使用条件個数
        var condAmount:Int? = null //クーポン使用条件金額(円)
        var targetType:String? = null //クーポンの使用対象
    }
}
