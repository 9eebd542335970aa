// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), which no
// registry serves. Only the members this app calls; own code written from the callers. It sends
// and records nothing remote.
package com.adobe.marketing.mobile

import android.content.Context

/**
 * Analytics extension. The custom visitor identifier is kept in the app's preferences
 * (file "adobe_analytics"), so it survives restarts: getVisitorIdentifier hands back the value last
 * set with setVisitorIdentifier, and null before any was set or before MobileCore.setApplication.
 */
object Analytics {

    private const val PREFS_NAME = "adobe_analytics"
    private const val KEY_VISITOR_IDENTIFIER = "visitor_identifier"

    @JvmStatic
    @Throws(InvalidInitException::class)
    fun registerExtension() {
    }

    @JvmStatic
    fun getVisitorIdentifier(callback: AdobeCallback<String>?) {
        val app = MobileCore.getApplication()
        val visitorIdentifier = app?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            ?.getString(KEY_VISITOR_IDENTIFIER, null)
        callback?.call(visitorIdentifier)
    }

    @JvmStatic
    fun setVisitorIdentifier(visitorIdentifier: String?) {
        val app = MobileCore.getApplication() ?: return
        app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_VISITOR_IDENTIFIER, visitorIdentifier)
            .apply()
    }
}
