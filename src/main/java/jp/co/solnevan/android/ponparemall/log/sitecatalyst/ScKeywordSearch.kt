package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * キーワード検索画面
 */
class ScKeywordSearch(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        /**
         * internal, so only code in this module can refer to these constants.
         */
        VoiceSearch,                    // 音声検索ボタン(Voice search button)
        KeywordHistory,                 // キーワード履歴(Keyword search history item)
        Delete,                         // 検索履歴の削除ボタン(Delete the search history item button)
        KeywordRelated,                 // おすすめキーワード(Keyword recommendation)
    }

    /**
     * Set after ScBase is built; reports as "KeywordSearch" on the "Native" channel.
     */
    init {
        PAGE_NAME = "KeywordSearch"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
