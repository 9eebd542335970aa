/*
 * Sends tracking calls for the BarcodeCertification page without extending ScBase. The page name,
 * channel and screen are fixed constants, and every action name is prefixed with the page name.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

class ScBarcodeCertification(val context: Context) {

    enum class Action {
        CloseBtn,
        BarcodeCertification
    }

    fun sendState() {
        val scContext = ScContext(context, PAGE_NAME, CHANNEL, SCREEN)
        SiteCatalystUtil.trackState(scContext)
    }

    fun sendState(scContext: ScContext) {
        SiteCatalystUtil.trackState(scContext)
    }

    fun sendAction(action: String) {
        // This context gets no page name, channel, screen id or login status, only the common data
        // that ScContext fills in itself.
        val scContext = ScContext(context)
        SiteCatalystUtil.trackAction(PAGE_NAME+":"+action, scContext)
    }

    fun sendAction(scContext: ScContext, action: String) {
        SiteCatalystUtil.trackAction(PAGE_NAME+":"+action, scContext)
    }

    companion object {
        const val PAGE_NAME = "BarcodeCertification"
        const val CHANNEL = "Native"
        const val SCREEN = ""
    }
}
