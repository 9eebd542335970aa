package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * 価格比較画面
 */
class ScPriceComparison(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        /**
         * FreeShipping narrows the comparison to free-shipping items only.
         */
        FreeShipping,               // 送料無料ボタン(Price comparison only with free shipping button)
        Prefectures,                // 配送先都道府県リスト(Prefecture select button)
        ItemCassette,               // 商品カセット(Item cassette)
    }

    /**
     * Set after ScBase is built; reports as "PriceComparison".
     */
    init {
        PAGE_NAME = "PriceComparison"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
