/*
 * Tracking setup for the FeatureList page. Init overwrites the inherited page name, sets the
 * channel to Native and leaves the screen id empty.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

class SCFeatureList(context: Context) : ScBase(context) {

    enum class Action {
        CategorySelect,
        FeatureCassette
    }

    init {
        PAGE_NAME = "FeatureList"
        CHANNEL = "Native"
        SCREEN = ""
    }
}
