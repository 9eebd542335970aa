/*
 * Sets the sort selection screen's analytics page fields inherited from ScBase, with a single
 * action for choosing a sort.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * ソート選択画面のSiteCatalyst情報
 */
class ScSortList(context: Context) : ScBase(context){

    /**
     * ソート選択画面のSiteCatalystアクション
     */
    enum class Action{
        SortSelect
    }

    init {
        PAGE_NAME = "SortList"
        CHANNEL = "Native"
        SCREEN = ""
    }
}
