/*
 * Logs each process-wide lifecycle event and records in a shared flag that the app has gone to the
 * background. The application class registers it on ProcessLifecycleOwner, so events describe the
 * whole app rather than one screen.
 */
package jp.co.solnevan.android.ponparemall

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import jp.co.solnevan.android.ponparemall.util.LogUtil

class AppLifecycle(var context: Context) : LifecycleObserver {

    companion object {
        private val TAG = AppLifecycle::class.java.simpleName
        /**
         * Set to true on the first ON_STOP and never reset in this class. It lives in the
         * companion so other code can read it without the observer instance.
         */
        var hasEnterBackground: Boolean = false
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        LogUtil.d(TAG, "ON_CREATE")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        LogUtil.d(TAG, "ON_START")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        LogUtil.d(TAG, "ON_RESUME")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        LogUtil.d(TAG, "ON_PAUSE")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        LogUtil.d(TAG, "ON_STOP")
        hasEnterBackground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        LogUtil.d(TAG, "ON_DESTROY")
    }


}
