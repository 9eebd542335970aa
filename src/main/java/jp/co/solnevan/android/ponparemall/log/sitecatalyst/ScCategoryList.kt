/*
 * Tracking setup for the CategoryList page on the Native channel with an empty screen id and two
 * action names.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

class ScCategoryList(context: Context) : ScBase(context) {

    enum class Action {
        UpperCategory,
        CategorySelect
    }

    init {
        PAGE_NAME = "CategoryList"
        CHANNEL = "Native"
        SCREEN = ""
    }
}
