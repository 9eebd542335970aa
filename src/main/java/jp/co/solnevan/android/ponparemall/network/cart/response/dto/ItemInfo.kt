/*
 * Holds one cart item from a cart response: identifiers, price and points, SKU axis names, chosen
 * options, tax fields and a stock count. Fields are mutable and mostly nullable strings. The only
 * logic, isDiscountedTax, compares the tax rate kind against ItemTaxRateKbn. The class is open, so
 * subclasses can extend it.
 */
package jp.co.solnevan.android.ponparemall.network.cart.response.dto

import jp.co.solnevan.android.ponparemall.enums.ItemTaxRateKbn

/**
 * カートの商品の情報
 */
open class ItemInfo {

    /** 商品UID */
    var itemUid: String? = null
    var itemId: String? = null
    /** 商品名 */
    var itemName: String? = null
    /** 商品URL */
    var itemUrl: String? = null
    /** 商品管理ID */
    var itemManageId: String? = null
    /** 商品画像URL */
    var itemImgUrl: String? = null
    /** 税込販売価格 */
    var salePriceIncTax: Long = 0
    /** 付与ポイント率 */
    var pointRate: String? = null
    /** 付与ポイント数 */
    var pointCount: Long = 0
    /** 別送料 */
    var sepaShippingFee: Int = 0
    /** 点数 */
    var units: Int = 0
    /** 商品カートIN日時 */
    var itemUpdTs: String? = null
    /** 個数制限 */
    var maxPrchsCnt: String? = null
    /** 注文受付数種別 */
    var orderAcceptedCntKind: String? = null
    /** SKU横軸名 */
    var skuHaxisName: String? = null
    /** SKU縦軸名 */
    var skuVaxisName: String? = null
    /** SKU商品横軸項目名 */
    var skuItemHaxisName: String? = null
    /** SKU商品縦軸項目名 */
    var skuItemVaxisName: String? = null
    /** 送料込フラグ */
    var incShippingFlg: String? = null
    /** 割引適用フラグ */
    var discountFlg: String? = null

    /**
     * This nested type is not the activity.item.dto.ItemOptGrpInfo that CartService.callAdd sends.
     * It holds only the group and option display names.
     */
    class ItemOptGrpInfo {
        /** オプショングループ名 */
        var optGrpName: String? = null
        var itemOptName: String? = null
    }

    var itemOptGrpInfoList: List<ItemOptGrpInfo>? = null

    var taxKind: String? = null
    var itemTaxRateKind: String? = null
    var itemTaxRate: String? = null
    var itemTax: String? = null

    /**
     * Unlike the other counts, this one is nullable, so a missing value stays distinct from 0.
     */
    var stockDispCnt: Int? = null

    var isShoppingCntGenreFlg: String? = null
    /**
     * True only when ItemTaxRateKbn.from maps itemTaxRateKind to Discount.
     */
    fun isDiscountedTax() = ItemTaxRateKbn.from(itemTaxRateKind) == ItemTaxRateKbn.Discount
}
