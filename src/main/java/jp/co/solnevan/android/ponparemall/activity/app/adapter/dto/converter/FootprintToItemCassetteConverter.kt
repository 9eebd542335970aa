/*
 * Maps one footprint item onto a new ItemCassetteDto. Unlike the favorite mapping, the numeric
 * values are copied without conversion, and the favorite mark comes from an ApiFlag comparison.
 * Discount flag and first price are not set, so they keep whatever ItemCassetteDto defaults to.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.converter

import jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.ItemCassetteDto
import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.network.footprint.response.dto.FootprintItemInfo

class FootprintToItemCassetteConverter : ItemCassetteConverter<FootprintItemInfo>() {
    override fun invoke(source: FootprintItemInfo): ItemCassetteDto {
        return ItemCassetteDto().apply {
            shopUrl = source.shopUrl
            itemManageId = source.itemManageId
            shopName = source.shopName
            itemName = source.itemName
            itemImageUrl = source.itemImgUrl
            salePriceIncTax = source.salePriceIncTax
            pointRate = source.pointRate
            pointCount = source.pointCount
            itemReviewScore = source.itemReviewScore
            // A null flag gives false, and so does any value other than ApiFlag.On.value.
            isIncludeShipping = source.incShippingFlg != null && source.incShippingFlg == ApiFlag.On.value
            isFavorite = source.isFavorite == ApiFlag.On.value
            // The campaign mark here comes from isShoppingCntGenreFlg.
            isScCampaignFlg = source.isShoppingCntGenreFlg
        }
    }
}
