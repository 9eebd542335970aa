/*
 * Sets page name InformationDetail and channel Native for the notice body screen, which has no
 * action beyond None.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * お知らせ本文画面(お知らせ内容画面)
 */
class ScInformationDetail(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action {
        None    // none
    }

    init {
        PAGE_NAME= "InformationDetail"
        CHANNEL= "Native"
        SCREEN=""
    }
}
