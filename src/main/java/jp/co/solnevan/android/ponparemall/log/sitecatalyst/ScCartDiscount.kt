/*
 * Tracking setup for the CartDiscount page on the Native channel with an empty screen id and three
 * action names.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

class ScCartDiscount(context: Context) : ScBase(context) {

    enum class Action {
        Back,
        ItemCassette,
        ItemSearchBtn
    }

    init {
        PAGE_NAME = "CartDiscount"
        CHANNEL = "Native"
        SCREEN = ""
    }
}
