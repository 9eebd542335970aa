/*
 * Tracks launch diagnostics in preferences and schedules WorkManager jobs for register,
 * unregister, send and token refresh. init runs on a coroutine. When the app version has changed,
 * it first resets the per-version launch count. It then updates the counters and, depending on the
 * stored state and whether the app is in the foreground, starts or defers registration. AppInfo is
 * saved before each register and send job is enqueued. Every job uses a unique name with REPLACE,
 * so a new request supersedes a pending one of the same name.
 */
package calvizo.pusna.rs.internal.data

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.AppInfo
import calvizo.pusna.rs.PusnaRsState
import calvizo.pusna.rs.PusnaRsStateController
import calvizo.pusna.rs.internal.SdkConfig
import calvizo.pusna.rs.internal.Util
import calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference
import calvizo.pusna.rs.internal.data.workers.RefreshTokenWorker
import calvizo.pusna.rs.internal.data.workers.RegisterWorker
import calvizo.pusna.rs.internal.data.workers.SendWorker
import calvizo.pusna.rs.internal.data.workers.UnregisterWorker

internal class Repository(val context: Context) {

    private val manager = WorkManager.getInstance(context)

    private val stateController = PusnaRsStateController(context)

    /**
     * Register, unregister and send jobs wait for a connected network under this shared
     * constraint; the token refresh job is built without it.
     */
    private val needNetworkConnection =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    fun init(appInfo: AppInfo) {
        GlobalScope.launch {
            SdkLog.d("R2PusnaRs", "[register] start")

            // Runs before the counters are incremented, so after a version change the reset
            // current count of 0 becomes 1 for the first launch of the new version.
            checkAppVersion()

            appInfo.diagnostics?.totalLaunchCount = incrementTotalLaunchCount()
            appInfo.diagnostics?.currentLaunchCount = incrementCurrentLaunchCount()
            val isForeground = Util(context).isAppOnForeground()
            if (isForeground) {
                appInfo.diagnostics?.lastLaunchAt = recordLaunchAt()
            } else {
                // A background launch records no time; this flag makes the next register call
                // record it instead.
                PusnaRsPreference.putNeedRefreshLastLaunchAt(context, true)
            }

            when (stateController.state()) {
                PusnaRsState.NONE,
                PusnaRsState.REGISTERING,
                PusnaRsState.REGISTERED,
                PusnaRsState.ERROR_REGISTER -> {
                    // Only a foreground launch starts registration here.
                    if (isForeground) {
                        register(appInfo)
                    } else {
                        // Deferred registration saves the info and sets ERROR_REGISTER; because
                        // that state is in this branch, a later foreground init retries it.
                        appInfo.save(context)
                        stateController.change(PusnaRsState.ERROR_REGISTER)
                        SdkLog.d(
                            "R2PusnaRs",
                            "[init] interrupt registration until app is to foreground."
                        )
                    }
                }
                // A failed unregister is retried only from the foreground; states not listed do
                // nothing.
                PusnaRsState.ERROR_UNREGISTER -> {
                    if (isForeground) {
                        unregister()
                    }
                }
                else -> {
                }
            }

            SdkLog.d("R2PusnaRs", "[init] success")
        }
    }

    fun register(appInfo: AppInfo) {
        GlobalScope.launch {
            checkAppVersion()

            // Consumes the flag set by a background init: the time is recorded once and the flag
            // is cleared.
            if (PusnaRsPreference.getNeedRefreshLastLaunchAt(context)) {
                appInfo.diagnostics?.lastLaunchAt = recordLaunchAt()
                PusnaRsPreference.putNeedRefreshLastLaunchAt(context, false)
            }

            appInfo.save(context)

            // Retries use linear backoff from 5 seconds, so each further attempt waits longer by
            // that step.
            val registerRequest = OneTimeWorkRequest.Builder(RegisterWorker::class.java)
                .setConstraints(needNetworkConnection)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.SECONDS)
                .build()

            manager.enqueueUniqueWork(
                "register",
                ExistingWorkPolicy.REPLACE,
                registerRequest
            )
        }
    }

    /**
     * Runs directly without a coroutine and saves no data before enqueueing.
     */
    fun unregister() {
        val unregisterRequest = OneTimeWorkRequest.Builder(UnregisterWorker::class.java)
            .setConstraints(needNetworkConnection)
            .build()

        manager.enqueueUniqueWork(
            "unregister",
            ExistingWorkPolicy.REPLACE,
            unregisterRequest
        )
    }

    fun send(appInfo: AppInfo) {
        GlobalScope.launch {
            // The payload is stored before enqueueing so it exists when the job is scheduled.
            appInfo.saveForSend(context)

            val sendRequest = OneTimeWorkRequest.Builder(SendWorker::class.java)
                .setConstraints(needNetworkConnection)
                .build()

            manager.enqueueUniqueWork(
                "send",
                ExistingWorkPolicy.REPLACE,
                sendRequest
            )
        }
    }

    fun refreshToken() {
        // No network constraint, unlike the other requests.
        val request = OneTimeWorkRequest.Builder(RefreshTokenWorker::class.java)
            .build()

        manager.enqueueUniqueWork(
            "refresh_token",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }

    private fun checkAppVersion() {
        val appVersion = PusnaRsPreference.getAppVersion(context)
        // Only the per-version count is reset; the total launch count keeps growing across
        // versions.
        if (appVersion != SdkConfig.App.versionCode) {
            SdkLog.d("R2PusnaRs", "[pref] app version changed: $appVersion -> ${SdkConfig.App.versionCode}")
            PusnaRsPreference.putAppVersion(context, SdkConfig.App.versionCode)
            PusnaRsPreference.putCurrentLaunchCount(context, 0)
        }
    }

    /**
     * Returns the new value for the caller's diagnostics, e.g. stored 4 is written and returned as
     * 5.
     */
    private fun incrementTotalLaunchCount(): Int {
        val newValue = PusnaRsPreference.getTotalLaunchCount(context) + 1
        PusnaRsPreference.putTotalLaunchCount(context, newValue)
        return newValue
    }

    private fun incrementCurrentLaunchCount(): Int {
        val newValue = PusnaRsPreference.getCurrentLaunchCount(context) + 1
        PusnaRsPreference.putCurrentLaunchCount(context, newValue)
        return newValue
    }

    /**
     * The same timestamp is persisted and returned, so diagnostics and preferences hold equal
     * values.
     */
    private fun recordLaunchAt(): Long {
        val now = System.currentTimeMillis()
        PusnaRsPreference.putLastLaunchAt(context, now)
        return now
    }
}
