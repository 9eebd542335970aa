/*
 * Tracking setup for the BestPrice page on the Native channel with an empty screen id. Init
 * overrides the inherited defaults.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

class ScBestPrice(context: Context) : ScBase(context) {

    enum class Action {
        FinishSoon,
        New,
        ItemCassette,
        AdvertisingCassette,
        AdvertisingBanner
    }

    init {
        PAGE_NAME = "BestPrice"
        CHANNEL = "Native"
        SCREEN = ""
    }
}
