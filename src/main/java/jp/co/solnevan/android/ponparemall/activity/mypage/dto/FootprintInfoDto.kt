/*
 * Holds one footprint entry for the My Page screens as a Serializable object. Its fields are read
 * once from a FootprintItemInfo when the object is built, and every field stays mutable. The
 * favorite state is not taken from the response; it starts as the Off string value of ApiFlag.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage.dto

import java.io.Serializable

import jp.co.solnevan.android.ponparemall.enums.ApiFlag
import jp.co.solnevan.android.ponparemall.network.footprint.response.dto.FootprintItemInfo

/**
 * 足あと情報DTO
 */
class FootprintInfoDto(
        info: FootprintItemInfo
) : Serializable {

    /**
     * Each property below is assigned from the matching property of info, and only during
     * construction.
     */
    var pointCount = info.pointCount
    var pointRate = info.pointRate
    var cardAvailableFlg = info.cardAvailableFlg
    var genreId = info.genreId
    var footprintInsTs = info.footprintInsTs
    var footprintUpdTs = info.footprintUpdTs
    var itemReviewScore = info.itemReviewScore
    /** 店舗URL */
    var shopUrl = info.shopUrl
    var shopTopUrl = info.shopTopUrl
    var shopName = info.shopName
    var shopId = info.shopId
    var taxKind = info.taxKind
    var sepaShippingFee = info.sepaShippingFee
    var incShippingFlg = info.incShippingFlg
    var itemUid = info.itemUid
    var itemId = info.itemId
    /** 商品管理ID */
    var itemManageId = info.itemManageId
    var itemName = info.itemName
    var salePriceIncTax = info.salePriceIncTax
    var itemImgUrl = info.itemImgUrl
    /** 商品URL */
    var itemUrl = info.itemUrl
    /** お気に入り登録状態（初期値: Off） */
    var isFavorite = ApiFlag.Off.stringValue

    companion object {
        private val serialVersionUID = 1L
    }
}
