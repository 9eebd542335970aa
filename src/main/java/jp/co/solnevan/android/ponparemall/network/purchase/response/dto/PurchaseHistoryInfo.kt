package jp.co.solnevan.android.ponparemall.network.purchase.response.dto

/**
 * Json から Object にするためのクラス
 */
data class PurchaseHistoryInfo(var itemInfo: ItemInfo? = null,
                               var shopUrl: String? = null)
