// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), which no
// registry serves. Only the members this app calls; own code written from the callers. It sends
// and records nothing remote.
package com.adobe.marketing.mobile

import android.app.Application

/**
 * Core entry point. Tracking and lifecycle calls are accepted and dropped.
 */
object MobileCore {

    @Volatile
    private var application: Application? = null

    /**
     * Keeps the application; the extensions that store values use its preferences.
     */
    @JvmStatic
    fun setApplication(app: Application?) {
        if (app != null) {
            application = app
        }
    }

    internal fun getApplication(): Application? = application

    /**
     * Calls back at once: with nothing to set up, the core is started.
     */
    @JvmStatic
    fun start(completionCallback: AdobeCallback<*>?) {
        completionCallback?.call(null)
    }

    @JvmStatic
    fun configureWithAppID(appId: String?) {
    }

    @JvmStatic
    fun trackState(state: String?, contextData: Map<String, String>?) {
    }

    @JvmStatic
    fun trackAction(action: String?, contextData: Map<String, String>?) {
    }

    @JvmStatic
    fun lifecycleStart(additionalContextData: Map<String, String>?) {
    }

    @JvmStatic
    fun lifecyclePause() {
    }
}
