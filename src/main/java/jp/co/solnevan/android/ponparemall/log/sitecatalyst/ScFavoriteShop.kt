/*
 * Tracks the favorite shop screen: construction sets page name FavoriteShop, channel Native and an
 * empty screen, and two actions cover sorting and shop cassettes.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * お気に入りショップ画面
 */
class ScFavoriteShop(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        ShopSort,                   // 並び替えボタン(Sort button)
        ShopList,                   // ショップカセット(Select each shop cassette)
    }

    init {
        PAGE_NAME = "FavoriteShop"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
