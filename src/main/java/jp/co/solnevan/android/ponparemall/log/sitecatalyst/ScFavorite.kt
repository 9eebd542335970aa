package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * お気に入り画面
 */
class ScFavorite(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        /**
         * Constants are grouped by tab, but all of them report under the single page name
         * "Favorite" set below.
         */
        ItemTab,                    // 商品タブ(Item tab)
        ShopTab,                    // ショップタブ(Shop tab)

        // 商品タブ
        ItemSort,                   // 商品並び替えボタン(Sort button)
        ItemFilter,                 // 商品絞り込みボタン(Filter button)
        ItemCassette,               // 商品カセット(item cassette CB)(tap point of image/item name/price of cassette)
        FavoriteAdd,                // お気に入りに追加ボタン(Set the item as a favorite button)
        FavoriteDelete,             // お気に入りから削除ボタン(Delete the item from your favorites button)
        ItemSearchBtn,              // 商品検索サジェスト履歴(Search from the product search suggest history)

        // ショップタブ
        ShopSort,                   // ショップ並び替えボタン(Sort button)
        ShopList,                   // ショップカセット(Select each shop cassette)

        // 共通
        FavoriteShopAdd,            // お気に入りに追加ボタン(Set the shop as a favorite button)
        FavoriteShopDelete,         // お気に入りから削除ボタン(Delete the shop from your favorites button)
        ShopSearchBtn,              // ショップ検索サジェスト履歴(Search from the shop search suggest history)
    }

    init {
        PAGE_NAME = "Favorite"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
