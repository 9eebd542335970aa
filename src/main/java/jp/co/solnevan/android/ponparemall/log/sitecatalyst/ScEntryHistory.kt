/*
 * Sets page name EntryHistory and channel Native for this screen's tracking, and its only action
 * value is None.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * エントリー履歴
 */
class ScEntryHistory(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action {
        None    // none
    }

    init {
        PAGE_NAME = "EntryHistory"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
