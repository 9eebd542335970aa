/*
 * Tracking setup that reports under the page name "Common" with an empty channel and screen,
 * unlike most page classes, which use "Native".
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

class ScAddCart(context: Context) : ScBase(context) {

    enum class Action {
        CartAddDialog,
        CartAddContinue,
        CartAddCart
    }

    init {
        PAGE_NAME = "Common"
        CHANNEL = ""
        SCREEN = ""
    }
}
