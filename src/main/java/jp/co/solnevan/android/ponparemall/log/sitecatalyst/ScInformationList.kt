/*
 * Sets page name InformationList and channel Native on construction, and its one action records
 * the user picking a notice from the list.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * お知らせ一覧画面
 */
class ScInformationList(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action {
        InformationSelect,                  // お知らせ選択ボタン(Select information)
    }

    init {
        PAGE_NAME= "InformationList"
        CHANNEL= "Native"
        SCREEN=""
    }
}
