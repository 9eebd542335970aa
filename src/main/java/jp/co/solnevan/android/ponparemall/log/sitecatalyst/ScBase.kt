/*
 * Base class for per-page tracking. Subclasses set PAGE_NAME, CHANNEL and SCREEN in init, and the
 * send methods build an ScContext from them.
 */
package jp.co.solnevan.android.ponparemall.log.sitecatalyst

import android.content.Context

open class ScBase(val context: Context) {
    enum class Action {
        CloseBtn,
        SortSelect
    }

    @JvmField
    var PAGE_NAME = ""
    @JvmField
    var CHANNEL = ""
    @JvmField
    var SCREEN = ""
    /**
     * A non-null vos fills both campaign and eVar49; for example, vos "x" sets both to "x".
     */
    open fun getScContext(vos: String? = null): ScContext {
        val scContext = ScContext(context, PAGE_NAME, CHANNEL, SCREEN)
        vos?.let {
            scContext.campaign = it
            scContext.eVar49 = it
        }
        return scContext
    }

    fun sendState(scContext: ScContext) {
        SiteCatalystUtil.trackState(scContext)
    }

    open fun sendState(vos: String? = null) {
        val scContext = getScContext(vos)
        sendState(scContext)
    }

    fun sendAction(scContext: ScContext, action: String) {
        SiteCatalystUtil.trackAction("$PAGE_NAME:$action", scContext)
    }

    fun sendAction(action: String) {
        // The one-argument constructor leaves pageName, channel, prop3 and prop6 null, so only the
        // action string carries PAGE_NAME.
        val scContext = ScContext(context)
        sendAction(scContext, action)
    }
}
