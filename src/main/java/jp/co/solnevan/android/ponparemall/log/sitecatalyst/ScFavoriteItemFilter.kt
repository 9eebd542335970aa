package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * お気に入り商品絞り込み画面
 */
class ScFavoriteItemFilter(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        GenreSelect,                // 商品ジャンルリスト(Item genre list)
        ShopSelect,                 // 商品ショップ(Select the shop to which the product belongs)
        ClearBtn,                   // クリアボタン(Clear selection button)
        SubmitBtn,                  // 決定ボタン(Save settings button)
    }

    /**
     * Set after ScBase is built; the filter screen reports as "FavoriteItemFilter" with an empty
     * SCREEN.
     */
    init {
        PAGE_NAME = "FavoriteItemFilter"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
