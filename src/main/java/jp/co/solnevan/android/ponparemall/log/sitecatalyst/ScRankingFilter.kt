/*
 * Sets the ranking filter screen's analytics page fields inherited from ScBase and sends its taps,
 * named by the Action enum, as actions.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * ランキング絞り込み画面のSiteCatalyst情報
 */
class ScRankingFilter(context: Context) : ScBase(context){

    /**
     * ランキング絞り込み画面のSiteCatalystアクション
     */
    enum class Action{
        SexSelect,
        AgeSelect,
        ClearBtn,
        SubmitBtn
    }

    init {
        PAGE_NAME = "RankingFilter"
        CHANNEL = "Native"
        SCREEN = ""
    }

    /**
     * アクション
     */
    fun sendAction(action : Action){
        // The enum constant's name becomes the action string, for example ClearBtn sends
        // "ClearBtn".
        sendAction(action.name)
    }
}
