/*
 * Returns the user ID by delegating to SiteCatalystUtil.getVisitorId, so this ID is always the
 * same value as that visitor ID.
 */
package jp.co.solnevan.android.ponparemall.util

import android.content.Context

import jp.co.solnevan.android.ponparemall.log.sitecatalyst.SiteCatalystUtil

class SuperShipUtil private constructor() {

    companion object {
        /**
         * ユーザーID取得
         *
         * @param context
         * @return ユーザーID
         */
        fun getUid(context: Context): String {
            return SiteCatalystUtil.getVisitorId(context)
        }
    }

}
