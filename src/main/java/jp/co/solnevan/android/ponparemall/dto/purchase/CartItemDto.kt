/*
 * Builds one cart line item by copying the fields of an ItemInfo response into itself, since it
 * extends ItemInfo. It also keeps the shop id and URL and turns two string flags from the response
 * into booleans.
 */
package jp.co.solnevan.android.ponparemall.dto.purchase

import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.network.cart.response.dto.ItemInfo

/**
 * itemInfo is not kept; only the fields assigned in init are taken over. discountFlg, stockDispCnt
 * and isShoppingCntGenreFlg reach this object only as the derived fields below.
 */
class CartItemDto(val shopId: String?, val shopUrl: String?, itemInfo: ItemInfo) : ItemInfo() {

    var isDiscounted = false
    var amountAtFewInventory: Int? = null
    var isCpKangensaiFlg: Boolean = false

    init {
        itemId = itemInfo.itemId
        itemUid = itemInfo.itemUid
        itemName = itemInfo.itemName
        itemUrl = itemInfo.itemUrl
        itemManageId = itemInfo.itemManageId
        itemImgUrl = itemInfo.itemImgUrl
        salePriceIncTax = itemInfo.salePriceIncTax
        pointRate = itemInfo.pointRate
        pointCount = itemInfo.pointCount
        sepaShippingFee = itemInfo.sepaShippingFee
        incShippingFlg = itemInfo.incShippingFlg
        units = itemInfo.units
        itemUpdTs = itemInfo.itemUpdTs
        maxPrchsCnt = itemInfo.maxPrchsCnt
        orderAcceptedCntKind = itemInfo.orderAcceptedCntKind
        skuHaxisName = itemInfo.skuHaxisName
        skuItemHaxisName = itemInfo.skuItemHaxisName
        skuVaxisName = itemInfo.skuVaxisName
        skuItemVaxisName = itemInfo.skuItemVaxisName
        itemOptGrpInfoList = itemInfo.itemOptGrpInfoList
        taxKind = itemInfo.taxKind
        itemTaxRateKind = itemInfo.itemTaxRateKind
        itemTaxRate = itemInfo.itemTaxRate
        itemTax = itemInfo.itemTax
        // True only when the flag string equals ApiFlag.On.stringValue exactly; null or any other
        // value gives false.
        isDiscounted = itemInfo.discountFlg == ApiFlag.On.stringValue
        // The response's stock count is kept under amountAtFewInventory rather than in an
        // inherited field.
        amountAtFewInventory = itemInfo.stockDispCnt
        isCpKangensaiFlg = itemInfo.isShoppingCntGenreFlg == ApiFlag.On.stringValue
    }
}
