/*
 * Tracks toolbar taps for whichever screen owns the toolbar: the caller passes that screen's page
 * name, and the channel is fixed to "Native".
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

/**
 * SiteCatalyst用のアクション状態管理クラス
 */
class ScToolbar(context: Context, pageName : String) : ScBase(context){

    /**
     * ツールバーのSiteCatalystアクション
     */
    enum class Action{
        Menu,
        Back,
        KeywordSearch,
        BarcodeSearch,
        Search,
        Cart,
        Genre
    }

    init {
        //スクリーン名は画面自身がセット
        PAGE_NAME = pageName

        //チャネル
        CHANNEL = "Native"
        SCREEN = ""
    }
}
