/*
 * Sets page name PrefecturesList and channel Native on construction, and its one action records a
 * prefecture chosen from the list.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * 都道府県リスト画面
 */
class ScPrefecturesList(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action  {
        PrefecturesSelect,          // 都道府県選択リスト(Prefectures list)
    }

    init {
        PAGE_NAME = "PrefecturesList"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
