/*
 * Lifecycle listener that acts only when an activity is created, passing it to PusnaRsManager;
 * every other callback does nothing.
 */
package calvizo.pusna.rs

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // This runs for every created activity, not only the first.
        PusnaRsManager.getInstance(activity).registerIfNeeded()
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }
}
