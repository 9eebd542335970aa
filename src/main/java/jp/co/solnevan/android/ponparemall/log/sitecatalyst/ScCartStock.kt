/*
 * Tracking setup for the CartStock page on the Native channel with an empty screen id and two
 * action names.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

class ScCartStock(context: Context) : ScBase(context) {

    enum class Action {
        Back,
        ItemCassette
    }

    init {
        PAGE_NAME = "CartStock"
        CHANNEL = "Native"
        SCREEN = ""
    }
}
