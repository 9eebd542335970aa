package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * 購入履歴画面
 */
class ScPurchaseHistory(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action {
        /**
         * The period list covers both year and month.
         */
        OrderPeriod,                // 注文年リスト(Order period list(year/month))
        ItemCassette,               // 商品カセット(Purchase history item cassette/Item cassette)
        CartAdd,                    // もう一度買う(Purchase history item cassette/cart add button)
        ItemReview,                 // 商品レビュー入力・編集(Purchase history item cassette/Review of the item)
        ShopReview,                 // ストアレビュー入力・編集(Purchase history item cassette/Review of the shop)
        Inquiry,                    // ショップへお問い合わせ(Purchase history item cassette/Make an inquiry with the sale company)
        /**
         * OrderDetail is the only constant here not tied to an item cassette.
         */
        OrderDetail                 // 注文の詳細
    }

    /**
     * Set after ScBase is built; reports as "PurchaseHistory".
     */
    init {
        PAGE_NAME = "PurchaseHistory"
        CHANNEL = "Native"
        SCREEN= ""
    }
}
