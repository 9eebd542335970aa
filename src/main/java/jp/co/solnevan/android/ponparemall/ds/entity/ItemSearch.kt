/*
 * Plain serializable record for one item-search result, holding the item, price, points, shop and
 * payment/shipping flags, with every field mutable and defaulted so it can be built empty and
 * filled later.
 */
package jp.co.solnevan.android.ponparemall.ds.entity

import java.io.Serializable

data class ItemSearch(
    var id: Long = 0L,
    var objectId: Int = 0,
    var indexNo: Long = 0L,
    var itemName: String? = null,
    var itemUrl: String? = null,
    var itemId: String? = null,
    var itemManageId: String? = null,
    var itemImgUrl: String? = null,
    var salePriceIncTax: Long = 0L,
    var pointRate: Long = 0L,
    var pointCount: Long = 0L,
    var incShippingFlg: Boolean = false,
    var shopName: String? = null,
    var shopUrl: String? = null,
    var shopId: String? = null,
    var genreId: String? = null,
    var janCode: String? = null,
    var cardAvailableFlg: Boolean = false,
    var inStockFlg: Boolean = false,
    var codAvailableFlg: Boolean = false,
    var giftAvailableFlg: Boolean = false,
    var prchsStepDispFlg: Boolean = false,
    var nxdayDlvAvailableFlg: Boolean = false,
    var deferredPymntAvailableFlg: Boolean = false,
    var carrAvailableFlg: Boolean = false,
    var reviewScore: String? = null,
    var evParam: String? = null, // 拡張属性... 値があるとき→広告
    var queryId: String? = null
) : Serializable {
    /**
     * Computed on every read rather than stored, so it follows later changes to evParam and stays
     * out of equals, hashCode, copy and toString.
     */
    val isAd: Boolean
        get() = evParam != null

    companion object {
        /**
         * Java deserialization checks this id, so streams written with another id fail to load.
         */
        private const val serialVersionUID = 1L
    }
}
