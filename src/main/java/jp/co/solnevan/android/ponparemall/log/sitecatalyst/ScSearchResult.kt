/*
 * Sets the search result screen's analytics page fields inherited from ScBase, choosing the page
 * name from the SearchKind given to the constructor.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

import jp.co.solnevan.android.ponparemall.enums.SearchKind

/**
 * 検索結果画面のSiteCatalyst情報
 */
class ScSearchResult(context: Context, searchKind : SearchKind) : ScBase(context) {

    /**
     * 検索結果画面のSiteCatalystアクション
     */
    enum class Action{
        KeywordSearch,
        GenreSelect,
        CategorySelect,
        DetailSearch,
        Sort,
        List,
        Panel,
        KeywordRelated,
        PRCassetteTop,
        PRCassetteMiddle,
        ItemCassette,
        PriceComparison,
    }

    init {
        // Shop and ShopCategory both report "ShopSearch"; every other SearchKind value falls to
        // the else branch and reports "SearchResult".
        PAGE_NAME = when(searchKind){
            SearchKind.Shop -> "ShopSearch"
            SearchKind.ShopCategory -> "ShopSearch"
            else -> {
                "SearchResult"
            }
        }
        CHANNEL = "Native"
        SCREEN = ""
    }
}
