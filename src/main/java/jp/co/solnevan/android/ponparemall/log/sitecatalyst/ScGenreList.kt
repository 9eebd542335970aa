/*
 * Sets page name GenreList and channel Native when constructed, and lists two tap actions: the
 * higher genre and a genre picked from the list.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * ジャンルリスト画面
 */
class ScGenreList(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        UpperGenre,                 // 上位ジャンル(Higher genre)
        GenreSelect,                // ジャンル選択リスト(Genre list)
    }

    init {
        PAGE_NAME = "GenreList"
        CHANNEL = "Native"
        SCREEN= ""
    }
}
