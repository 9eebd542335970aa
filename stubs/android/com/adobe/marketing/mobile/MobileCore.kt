// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), which no
// registry serves. Only the members this app calls; own code written from the callers. It sends
// and records nothing remote.
package com.adobe.marketing.mobile

import android.app.Application

/**
 * Core entry point. Lifecycle calls are accepted and dropped; tracking calls are kept in memory
 * ([tracked]), where the real SDK would queue them as hits, so a run can read what was reported.
 */
object MobileCore {

    /** One trackState or trackAction call: state true for a screen, false for an action. */
    class Hit(val state: Boolean, val name: String?, val contextData: Map<String, String>?)

    /** Every tracking call in this process, oldest first. */
    @JvmStatic
    val tracked: MutableList<Hit> = java.util.concurrent.CopyOnWriteArrayList()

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
        tracked.add(Hit(true, state, contextData?.toMap()))
    }

    @JvmStatic
    fun trackAction(action: String?, contextData: Map<String, String>?) {
        tracked.add(Hit(false, action, contextData?.toMap()))
    }

    @JvmStatic
    fun lifecycleStart(additionalContextData: Map<String, String>?) {
    }

    @JvmStatic
    fun lifecyclePause() {
    }
}
