package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * 配送先検索リスト画面
 */
class ScDeliveryList(context: Context): ScBase(context) {

    // 1. アクション
    internal enum class Action {
        Prefectures,                    // 都道府県ボタン(on the page title bar) (Prefectures button)
    }

    /**
     * Set after ScBase is built, so this screen always reports as "DeliveryList" on the "Native"
     * channel.
     */
    init {
        PAGE_NAME = "DeliveryList"
        CHANNEL = "Native"
        SCREEN= ""
    }

}
