/*
 * Callback contract for the purchase history screen: period selection, paying an unpaid order, and
 * per-order and per-item actions, each receiving the order and, for item actions, the item it came
 * from.
 */
package jp.co.solnevan.android.ponparemall.activity.account.adapter

import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.ItemInfo
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.OrderHistoryInfo
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.UnpaidOrderInfo

interface OnPurchaseHistoryClickListener {
    fun onClickSelectPeriod()
    fun onClickPayUnpaid(unpaidOrderInfo: UnpaidOrderInfo)
    fun onClickPurchaseDetail(orderInfo: OrderHistoryInfo)
    fun onClickInquiry(orderInfo: OrderHistoryInfo)
    fun onClickItem(orderInfo: OrderHistoryInfo, itemInfo: ItemInfo)
    fun onClickAddCart(orderInfo: OrderHistoryInfo, itemInfo: ItemInfo)
    fun onClickShopReview(orderInfo: OrderHistoryInfo)
    fun onClickItemReview(orderInfo: OrderHistoryInfo, itemInfo: ItemInfo)
}
