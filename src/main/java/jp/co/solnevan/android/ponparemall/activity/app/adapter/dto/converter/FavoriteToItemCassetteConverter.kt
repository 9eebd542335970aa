/*
 * Maps one favorite-item record onto a new ItemCassetteDto so favorites can use the shared
 * cassette layout, and the list overload inherited from ItemCassetteConverter calls this once per
 * element. Price and point values are converted with toInt, and the shipping flag becomes a
 * Boolean by comparison with ApiFlag.On.value.
 */
package jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.converter

import jp.co.solnevan.android.ponparemall.activity.app.adapter.dto.ItemCassetteDto
import jp.co.solnevan.android.ponparemall.activity.search.dto.FavoriteItemListData
import jp.co.solnevan.android.ponparemall.enums.ApiFlag

class FavoriteToItemCassetteConverter : ItemCassetteConverter<FavoriteItemListData.FavoriteItemInfoData>() {
    override fun invoke(source: FavoriteItemListData.FavoriteItemInfoData): ItemCassetteDto {
        return ItemCassetteDto().apply {
            shopUrl = source.shopUrl
            itemManageId = source.itemManageId
            shopName = source.shopName
            itemName = source.itemName
            itemImageUrl = source.itemImgUrl
            salePriceIncTax = source.salePriceIncTax.toInt()
            pointRate = source.pointRate.toInt()
            pointCount = source.pointCount.toInt()
            itemReviewScore = source.itemReviewScore
            // Any value other than ApiFlag.On.value gives false here.
            isIncludeShipping = source.incShippingFlg == ApiFlag.On.value
            discountFlg = source.discountFlg
            firstPrice = source.firstPrice
            isScCampaignFlg = source.scCampaignFlg
            isFavorite = source.isFavoriteFlg
        }
    }
}
