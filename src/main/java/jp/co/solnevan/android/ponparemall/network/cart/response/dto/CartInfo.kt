/*
 * Cart summary holding the update timestamp, shop and item totals defaulting to 0, and the
 * per-shop list.
 */
package jp.co.solnevan.android.ponparemall.network.cart.response.dto

class CartInfo {
    /** 更新日時 */
    var cartUpdTs: String? = null
    /** カート内ショップ総数 */
    var shopSum: Int = 0
    /** カート内アイテム総数 */
    var itemSum: Int = 0
    /** ショップ情報リスト */
    var shopInfoList: List<ShopInfo>? = null
}
