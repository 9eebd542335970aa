/*
 * Holds one page of purchase history: paging counters kept as strings, the unpaid order count and
 * list, and the order history list.
 */
package jp.co.solnevan.android.ponparemall.network.purchase.response

import jp.co.solnevan.android.ponparemall.network.ResponseBase
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.OrderHistoryInfo
import jp.co.solnevan.android.ponparemall.network.purchase.response.dto.UnpaidOrderInfo

/**
 * Every field is nullable and defaults to null, so absent values stay null.
 */
data class PurchaseHistoryListResponse(
        var count: String? = null,
        var page: String? = null,
        var first: String? = null,
        var last: String? = null,
        var hits: String? = null,
        var pageCount: String? = null,
        var unpaidOrderCnt: String? = null,
        var unpaidOrderInfoList: List<UnpaidOrderInfo>? = null,
        var orderHistoryInfoList: List<OrderHistoryInfo>? = null
) : ResponseBase()
