/*
 * Helpers bound to one Context. The Play Services and OS version checks signal failure by
 * throwing, and the foreground test looks at this app's default process. Other helpers find
 * services in the app's own package that handle an action, compare the configured sender ids with
 * the stored ones, and send token-change notifications. lookupService serves both token
 * notification here and the state broadcast in PusnaRsStateController. changedAllSenderId relies
 * on SdkConfig.configure having filled SenderId.all first.
 */
package calvizo.pusna.rs.internal

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.JobIntentService
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.io.IOException
import calvizo.core.internal.log.SdkLog
import calvizo.pusna.rs.internal.data.persistence.PusnaRsPreference

class Util(private val context: Context) {

    @Throws(IllegalStateException::class, IOException::class)
    fun checkPlayService() {
        // A missing, outdated or disabled Play Services raises IllegalStateException; every other
        // non-success code becomes IOException.
        when (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)) {
            ConnectionResult.SUCCESS -> {
            }
            ConnectionResult.SERVICE_MISSING,
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
            ConnectionResult.SERVICE_DISABLED -> throw IllegalStateException("Need update Google Play Service.")
            else -> throw IOException("Failed to connect Google Play Service.")
        }
    }

    @Throws(UnsupportedOperationException::class)
    fun checkSdkVersion() {
        // Throws on any release below API 14.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            throw UnsupportedOperationException("Not supported Android version: ${Build.VERSION.SDK_INT}")
        }
    }

    fun isAppOnForeground(): Boolean {
        val packageName = context.packageName
        // A null ActivityManager or a null process list falls through to the background result.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        activityManager?.runningAppProcesses?.let {
            it.forEach {
                // The process name must equal the package name, so only the app's default process
                // counts; a process with a suffixed name is not recognised.
                if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == it.importance
                        && packageName == it.processName) {
                    SdkLog.d("R2PusnaRs", "[state] application is running on foreground.")
                    return true
                }
            }
        }
        SdkLog.d("R2PusnaRs", "[state] application is in background.")
        return false
    }

    fun lookupService(action: String): List<ServiceInfo> {
        // Restricting the intent to this package means only this app's services can match.
        val intent = Intent(action).setPackage(context.packageName)
        return mutableListOf<ServiceInfo>()
                .apply {
                    // The list keeps the package manager's order, which decides the job id each
                    // caller assigns to each service.
                    context.packageManager.queryIntentServices(intent, 0).forEach { add(it.serviceInfo) }
                }
    }

    fun changedAllSenderId(): Boolean {
        val previous = PusnaRsPreference.getAllSenderId(context)
        SdkLog.d("R2PusnaRs", "[check sender id] current : ${SdkConfig.SenderId.all}")
        SdkLog.d("R2PusnaRs", "[check sender id] previous: $previous")
        // This is a plain string comparison, so the same ids in a different order count as
        // changed.
        val changed = SdkConfig.SenderId.all != previous
        SdkLog.d("R2PusnaRs", "[check sender id] changed : $changed")
        return changed
    }

    fun notifyObserverOnRefreshToken(senderId: String, token: String?) {
        // A null or empty token selects DELETED_TOKEN, otherwise REFRESHED_TOKEN; only services
        // handling the chosen action are notified, and on the deletion path the token extra may be
        // null.
        val action = if (token.isNullOrEmpty()) "calvizo.pusna.rs.action.DELETED_TOKEN" else "calvizo.pusna.rs.action.REFRESHED_TOKEN"
        val intent = Intent(action)
                .putExtra("senderId", senderId)
                .putExtra("pushToken", token)
        // each observer service gets its own job id, starting at 2000
        lookupService(action)
                .mapIndexed { index, info ->
                    JobIntentService.enqueueWork(context, ComponentName(info.packageName, info.name), 2000 + index, intent)
                }
    }

}
