/*
 * Constructing it sets page name GenreSelect, channel Native and an empty screen, and its single
 * action records choosing a top-level genre.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/*
 * ジャンル選択画面
 */
class ScGenreSelect(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        GenreSelect,                // 大ジャンル選択(Select genre)
    }

    init {
        PAGE_NAME = "GenreSelect"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
