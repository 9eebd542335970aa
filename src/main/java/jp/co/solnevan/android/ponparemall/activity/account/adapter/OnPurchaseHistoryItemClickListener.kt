/*
 * Narrower set of item-level callbacks, which the purchase history adapter implements and hands to
 * each order's nested item list so item clicks can be forwarded upward.
 */
package jp.co.solnevan.android.ponparemall.activity.account.adapter

import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.OrderHistoryInfo

interface OnPurchaseHistoryItemClickListener {
    fun onClickItem(orderInfo: OrderHistoryInfo, itemInfo: ItemInfo)
    fun onClickAddCart(orderInfo: OrderHistoryInfo, itemInfo: ItemInfo)
    fun onClickShopReview(orderInfo: OrderHistoryInfo)
    fun onClickItemReview(orderInfo: OrderHistoryInfo, itemInfo: ItemInfo)
}
