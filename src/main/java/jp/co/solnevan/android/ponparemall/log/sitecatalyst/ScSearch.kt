/*
 * Sets the search screen's analytics page fields inherited from ScBase; Action covers the detail
 * and history tabs plus selecting and deleting history entries.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * 検索画面のSiteCatalyst情報
 */
class ScSearch(context: Context) : ScBase(context){

    /**
     * 検索画面のSiteCatalystアクション
     */
    enum class Action{
        DetailSearchTab,
        SearchHistoryTab,
        SearchHistory,
        DeleteAll,
        Delete,
    }

    init {
        PAGE_NAME = "Search"
        CHANNEL = "Native"
        SCREEN = ""
    }
}
